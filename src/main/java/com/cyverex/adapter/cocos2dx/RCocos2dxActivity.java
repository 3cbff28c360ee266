/*
 * Base activity that passes every activity result, after Android's own handling, to the platform
 * service. GameAPI.setup must run before any result arrives.
 */
package com.cyverex.adapter.cocos2dx;

import android.app.Activity;
import android.content.Intent;

import com.cyverex.gameapi.GameAPI;

// The engine (Cocos2d-x) is not here.
public class RCocos2dxActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameAPI.getService().onActivityResult(requestCode, resultCode, data);
    }
}
