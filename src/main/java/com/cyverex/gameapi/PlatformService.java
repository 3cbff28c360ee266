/*
 * Base class for one store platform's adapter. Subclasses implement setup, purchase, pricing,
 * reporting, update and destroy, and may override the optional hooks, whose defaults return an
 * empty string or do nothing. The shared fields hold the activities and listeners a subclass
 * records. formatCppData and formatDataLoginData build the JSON the game receives, and
 * doResponsePlayerRealNameAuthInfor sends one such answer through GameAPI.outputResponse.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformService {
    // the type of the real-name answer
    public static final int REAL_NAME_AUTH = 9014;

    /**
     * These fields are filled in by subclasses; getCurrentActivity returns parent.
     */
    protected Activity parent, currentAct;
    /**
     * doResponsePlayerRealNameAuthInfor answers through initListener. If a subclass leaves it
     * null, GameAPI.outputResponse falls back to the listener given to GameAPI.setup.
     */
    protected ActionListener initListener, loginListener, purchaseListener;

    public abstract void setup(Activity parent, ActionListener listener);

    public abstract String purchase(StoreItem item, ActionListener listener);

    public abstract double getTotalPrice(StoreItem item);

    public abstract String formatDataCustomInfo(StoreItem item);

    public abstract String getRayUserLvUp(JSONObject params);

    public abstract void updateUserInfo(JSONObject params);

    public abstract String forceUpdateApp(JSONObject params, ActionListener listener);

    public abstract String getPlatformPrefix();

    public abstract void destroy();

    public Activity getCurrentActivity() { return parent; }

    /**
     * Reads an entry of the application's manifest meta-data. A non-string value comes back as its
     * String.valueOf text, so an integer entry 5 gives "5". A missing key, absent meta-data or an
     * unknown package all give "".
     */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String formatCppData(int code, JSONObject data) {
        // The data's JSON text is appended as is. Code 1 with null data gives {"code":1}; code 0
        // with {"a":1} gives {"code":0,"data":{"a":1}}.
        return "{\"code\":" + code + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /**
     * org.json's put removes a key when its value is null, so null arguments are left out of the
     * object rather than written as null. The keys here are fixed and the only number is an int,
     * so the catch is not expected to run.
     */
    public JSONObject formatDataLoginData(String token, String uid, String nickname, String timestamp,
                                          String sign, String platform, int isSendToServer, String prefix,
                                          String ext1, String ext2, String ext3) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", token).put("uid", uid).put("nickname", nickname).put("timestamp", timestamp)
                    .put("sign", sign).put("platform", platform).put("isSendToServer", isSendToServer)
                    .put("prefix", prefix).put("ext1", ext1).put("ext2", ext2).put("ext3", ext3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sends type REAL_NAME_AUTH with
     * {"code":code,"data":{"openid":...,"isRealName":...,"isAdult":...}}, built by formatCppData.
     */
    public void doResponsePlayerRealNameAuthInfor(String openid, boolean isRealName, boolean isAdult, int code) {
        JSONObject data = new JSONObject();
        try {
            data.put("openid", openid).put("isRealName", isRealName).put("isAdult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameAPI.outputResponse(REAL_NAME_AUTH, formatCppData(code, data), initListener);
    }

    /**
     * Optional hooks: unless a subclass overrides them they return "" or do nothing, so a platform
     * overrides only what it supports.
     */
    public String login(JSONObject params, ActionListener listener) { return ""; }

    public String gameLoginCallback(JSONObject params) { return ""; }

    public String consumePurchase(JSONObject params) { return ""; }

    public String logout(JSONObject params, ActionListener listener) { return ""; }

    public String onExit(JSONObject params, ActionListener listener) { return ""; }

    public String onGameStart() { return ""; }

    public String onGameResume() { return ""; }

    public String onGamePause() { return ""; }

    public String onGameStop() { return ""; }

    /**
     * RCocos2dxActivity forwards its activity results here; the default ignores them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void doRequestPlayerRealNameAuthInfor() { }
}
