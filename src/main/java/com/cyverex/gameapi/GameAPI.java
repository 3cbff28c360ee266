/*
 * Static entry point shared by the game side and the platform adapter. setup must run first: it
 * stores the service and the default listener that getService, outputResponse and the lifecycle
 * hooks read, then lets the service initialise itself. outputResponse parses JSON text and hands
 * it to an explicit listener or to the default one. sendSynRequestToServer posts a body on a
 * worker thread and blocks the caller until an answer arrives or the timeout passes.
 * initCustomFunctions ties one activity's start, resume, pause, stop and destroy to the matching
 * service hooks.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyverex.gameapi.util.ActionListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAPI {
    public static boolean tuType = false;
    private static PlatformService service;
    private static ActionListener listener;

    /**
     * Both fields are assigned before service.setup runs, so a service that answers or calls
     * getService while setting up already finds them in place.
     */
    public static void setup(Activity activity, PlatformService platformService, ActionListener actionListener) {
        service = platformService;
        listener = actionListener;
        service.setup(activity, actionListener);
    }

    public static PlatformService getService() {
        return service;
    }

    public static void outputResponse(int type, String data) {
        outputResponse(type, data, null);
    }

    /**
     * A null data string gives null params. Malformed JSON prints a stack trace and also delivers
     * null, so a listener cannot tell the two cases apart. A null actionListener falls back to the
     * listener from setup, and if that one is null too the call throws.
     */
    public static void outputResponse(int type, String data, ActionListener actionListener) {
        JSONObject params = null;
        try {
            params = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        (actionListener != null ? actionListener : listener).callback(type, params);
    }

    // the body, or "" on failure or timeout
    public static String sendSynRequestToServer(final int timeout, final String url, final String params) {
        // The request runs on its own thread so get can stop waiting after timeout ms. Any
        // exception inside surfaces from get and becomes the empty string: a refused connection, a
        // null params, or an error status of 400 and up, which makes getInputStream throw.
        FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // One value bounds the connect, the read and the wait in get. With 3000 the
                // connect and the read may each take up to 3000 ms, but the caller gives up 3000
                // ms after get starts waiting.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                // Writing a body through getOutputStream turns the default GET into a POST.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
                try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The delimiter \A matches only at the start of input, so next returns the
                    // whole body. An empty body makes next throw, which also yields "".
                    return body.useDelimiter("\\A").next();
                }
            }
        });
        // Each call starts a new thread; the caller stays blocked in get until the answer or the
        // timeout.
        new Thread(request).start();
        try {
            return request.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts the worker. The connection's own connect and read timeouts
            // still limit how long that thread can linger.
            request.cancel(true);
            return "";
        }
    }

    // Joins the activity's life to the service's hooks.
    public static void initCustomFunctions(Bundle savedInstanceState, final Activity activity) {
        // Every callback compares by identity, so other activities in the same application never
        // reach the service hooks.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) {
                    service.onGameStart();
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    service.onGameResume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    service.onGamePause();
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    service.onGameStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    // Unregistering drops the callback, and with it the reference to the destroyed
                    // activity. A recreated activity needs a fresh call to initCustomFunctions.
                    service.destroy();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
