/*
 * Callback for platform results: a numeric type plus JSON params, which may be null.
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

public interface ActionListener {
    void callback(int type, JSONObject params);
}
