/*
 * Read-only view over a store item's JSON. Every getter uses an opt lookup, so a missing key gives
 * "" for strings and 0 for the price instead of throwing. Other value types are turned into text,
 * so an id of 3 reads as "3".
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

public class StoreItem {
    private final JSONObject data;

    public StoreItem(JSONObject data) {
        this.data = data;
    }

    public String getID() { return data.optString("id"); }

    public String itemIndex() { return data.optString("itemIndex"); }

    public String getName() { return data.optString("name"); }

    public double getTotalPrice() { return data.optDouble("totalPrice", 0); }

    public String getGameID() { return data.optString("gameID"); }

    public String getZoneID() { return data.optString("zoneID"); }

    public String getServerTimestamp() { return data.optString("serverTimestamp"); }

    public String getPlatformUID() { return data.optString("platformUID"); }
}
