/*
 * Initializes the Vivo union SDK once at application start, before any activity calls into it.
 */
package com.cyverex.android.tank;

import android.app.Application;

import com.vivo.unionsdk.open.VivoUnionSDK;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        String appId = "YOUR_VIVO_APP_ID";
        VivoUnionSDK.initSdk(this, appId, true);
    }
}
