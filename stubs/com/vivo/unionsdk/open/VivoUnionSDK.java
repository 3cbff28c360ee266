// Stand-in for vivo's union SDK, not vivo's code.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
    public static final int PAY_FAILED = -2;

    public static String appId;
    public static VivoAccountCallback accountCallback;
    public static MissOrderEventHandler missOrderEventHandler;
    public static VivoRoleInfo roleInfo;
    public static VivoPayInfo payInfo;
    public static final List<OrderResultInfo> missingOrders = new ArrayList<OrderResultInfo>();
    public static final List<String> completedOrders = new ArrayList<String>();
    public static boolean forcedComplete, exitShown;

    // set by a test only: unpaid, nobody signed in and exit cancelled by default
    public static String username, openid, authToken;
    public static boolean realName, exitConfirms;
    public static int age, nextPayCode = PAY_FAILED;
    private static int orderCount;

    public static void reset() {
        openid = null;
        nextPayCode = PAY_FAILED;
        exitConfirms = false;
        accountCallback = null;
        missOrderEventHandler = null;
        roleInfo = null;
        payInfo = null;
        missingOrders.clear();
        completedOrders.clear();
        forcedComplete = false;
        exitShown = false;
    }

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    /**
     * vivo's login shows an account screen; this stub answers at once, cancelling when openid is
     * null and signing in otherwise.
     */
    public static void login(Activity activity) {
        if (openid == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(username, openid, authToken);
        }
    }

    public static void reportRoleInfo(VivoRoleInfo role) {
        roleInfo = role;
    }

    /**
     * Instead of vivo's payment screen, the result comes from nextPayCode, which is reset to
     * PAY_FAILED so each scripted code serves one payment.
     */
    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        int code = nextPayCode;
        nextPayCode = PAY_FAILED;
        payInfo = info;
        OrderResultInfo order = null;
        if (code == 0 || code == -100) {
            order = new OrderResultInfo("vivo" + (++orderCount), info.cpOrderNo, info.orderAmount, "paid",
                    info.extUid);
            missingOrders.add(order);
        }
        callback.onVivoPayResult(code, order);
    }

    public static void reportOrderComplete(List orderNos, boolean force) {
        forcedComplete = force;
        completedOrders.addAll(orderNos);
        for (int i = missingOrders.size() - 1; i >= 0; i--) {
            if (orderNos.contains(missingOrders.get(i).getTransNo())) {
                missingOrders.remove(i);
            }
        }
    }

    public static void queryMissOrderResult(String uid) {
        List<OrderResultInfo> orders = new ArrayList<OrderResultInfo>();
        for (OrderResultInfo order : missingOrders) {
            if (order.uid.equals(uid)) {
                orders.add(order);
            }
        }
        missOrderEventHandler.process(orders);
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (openid == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, age);
        }
    }

    /**
     * vivo shows an exit dialog; here exitConfirms alone picks the callback.
     */
    public static void exit(Activity activity, VivoExitCallback callback) {
        exitShown = true;
        if (exitConfirms) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
