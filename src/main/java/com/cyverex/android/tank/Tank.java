/*
 * Game activity that loads the cocos2dlua native library when the class loads. In onCreate it
 * binds GameAPI to a Vivo platform service with a listener that only prints its data, then sets up
 * custom functions.
 */
package com.cyverex.android.tank;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONObject;

public class Tank extends RCocos2dxActivity {
    static {
        System.loadLibrary("cocos2dlua");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PlatformService service = new AndroidvivoService();
            GameAPI.setup(this, service, new ActionListener() {
                @Override
                public void callback(int type, JSONObject params) {
                    System.out.println("listener data : "+params);
                }
            });
            // Blocks the main thread for one second between GameAPI.setup and initCustomFunctions;
            // any Error in this block is logged and rethrown, so onCreate still fails.
            SystemClock.sleep(1000);
            GameAPI.initCustomFunctions(savedInstanceState, this);
        } catch (Error e) {
            Log.d("111", "" + e);
            throw e;
        }
    }
}
