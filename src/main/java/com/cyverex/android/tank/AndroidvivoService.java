/*
 * Connects the game's PlatformService hooks to the Vivo union SDK for login, payment, missed-order
 * recovery, role reporting, real-name checks and exit. setup must run first: it sets currentAct,
 * reads the appid meta-data and registers the account callback and missed-order handler that the
 * later calls depend on. SDK login results become a JSON payload in loginToGame or loginCancel and
 * reach the game through GameAPI.outputResponse with type 13. mOpenid, captured at login, is
 * reused for payment, missed-order queries and real-name requests. Purchases fetch a signed order
 * from the orderurl server and then launch Vivo payment; missed orders go to the game as type 11
 * and are acknowledged when it calls consumePurchase.
 */
package com.cyverex.android.tank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidvivoService extends PlatformService {
    private static final String TAG = "AndroidvivoService";
    /**
     * mOpenid stays null until a Vivo login succeeds; gameLoginCallback and
     * doRequestPlayerRealNameAuthInfor skip their SDK calls while it is null.
     */
    private String mAppid, mOpenid;

    private final VivoAccountCallback mVivoAccountCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(String vivoUsername, String openid, String authtoken) {
            // The openid is stored before the login is forwarded so later payment and missed-order
            // calls have it; the Vivo username is dropped, and 'channel_vivo' fills the nickname
            // slot with empty timestamp and sign and isSendToServer 1.
            mOpenid = openid;
            loginToGame(authtoken, openid, "channel_vivo", "", "", 1);
        }

        @Override
        public void onVivoAccountLoginCancel() {
            loginCancel();
        }

        @Override
        public void onVivoAccountLogout(int retCode) {
            // retCode is ignored, so any logout is handled as a user switch.
            switchUser();
        }
    };

    private final MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List orderResultInfos) {
            Log.i(TAG, "registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
            // A null or empty list is only logged; each entry is forwarded to the game one by one,
            // and Vivo is told the order is complete only later, in consumePurchase.
            if (orderResultInfos != null && !orderResultInfos.isEmpty()) {
                for (int i = 0; i < orderResultInfos.size(); i++) {
                    OrderResultInfo orderResultInfo = (OrderResultInfo) orderResultInfos.get(i);
                    deliverProduct(orderResultInfo);
                }
            }
        }
    };

    private final VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
            // Code 0 shows success and reports the transaction number to Vivo as complete with
            // forceConsume false; -1 means cancelled, -100 an unknown state the player is told to
            // check, and any other code is shown as failure; only toasts result here.
            if (code == 0) {
                Toast.makeText(currentAct, "支付成功", Toast.LENGTH_SHORT)
                        .show();
                reportOrderComplete(orderResultInfo.getTransNo());
            } else if (code == -1) {
                Toast.makeText(currentAct, "取消支付", Toast.LENGTH_SHORT)
                        .show();
            } else if (code == -100) {
                Toast.makeText(currentAct, "未知状态，请查询订单",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(currentAct, "支付失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    public double getTotalPrice(StoreItem item) {
        double price;
        // With GameAPI.tuType set, the price is scaled by 100, so 6 becomes 600; pay then
        // multiplies by 100 again, giving an amount of 60000.
        if (GameAPI.tuType) {
            price = item.getTotalPrice() * 100;
        } else {
            price = item.getTotalPrice();
        }
        return price;
    }

    @Override
    public void setup(Activity parent, ActionListener listener) {
        this.parent = parent;
        this.initListener = listener;
        // currentAct is taken here, so every later method that uses it needs setup to have run
        // first.
        currentAct = getCurrentActivity();
        mAppid = getMetaData(currentAct, "appid");
        VivoUnionSDK.registerAccountCallback(currentAct, mVivoAccountCallback);
        VivoUnionSDK.registerMissOrderEventHandler(currentAct, mMissOrderEventHandler);
    }

    @Override
    public String login(JSONObject params, ActionListener listener) {
        loginListener = listener;
        // The Vivo login dialog is started on the UI thread; the result arrives later through
        // mVivoAccountCallback, not through the value returned here.
        currentAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.login(currentAct);
            }
        });
        return super.login(params, listener);
    }

    @Override
    public String gameLoginCallback(JSONObject params) {
        System.out.println("-------登录回调DATA:" + params);
        final String userName = params.optString("username");//角色名
        final String userLv = params.optString("userlv");//角色等级
        final String zoneID = params.optString("zoneid");//服务器ID
        final String zoneName = params.optString("zonename");//服务器名
        final String gameID = params.optString("gameid");//应用ID
        // Role reporting and the missed-order query run on the UI thread; the query is skipped
        // while no openid is known, and its results come back through mMissOrderEventHandler.
        currentAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(gameID, userLv, userName, zoneID,
                        zoneName);
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
                if ((mOpenid != null) && !mOpenid.equals("")) {
                    VivoUnionSDK.queryMissOrderResult(mOpenid);
                }
            }
        });
        return super.gameLoginCallback(params);
    }

    @Override
    public String purchase(final StoreItem item, ActionListener listener) {
        purchaseListener = listener;
        // Returns an empty string at once; the outcome of pay shows only as the toasts from
        // mVivoPayCallback.
        currentAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay(item);
            }
        });
        return "";
    }

    @Override
    public String formatDataCustomInfo(StoreItem item) {//格式为：gameid_zoneid_timestamp_platformUID_itemid_tuType
        // itemIndex is preferred as the product id; when it is empty, the last
        // underscore-separated part of the item id is used, so 'pack_gold_7' yields '7'.
        String productID = item.itemIndex().isEmpty() ? "" : item.itemIndex();
        if (productID.equals("")) {
            String[] arr = item.getID().split("_");
            productID = arr[arr.length - 1];
        }
        // For example, game 12, zone 3, timestamp 999, uid 55, product 7 and tuType off give
        // '12_3_999_55_7_0'.
        return item.getGameID() + "_"
                + item.getZoneID() + "_"
                + item.getServerTimestamp() + "_"
                + item.getPlatformUID() + "_"
                + productID
                + "_"
                + (GameAPI.tuType ? "1" : "0");
    }

    protected void pay(StoreItem item) {
        String extInfo = formatDataCustomInfo(item);
        DecimalFormat df = new DecimalFormat("0");
        // DecimalFormat "0" rounds to a whole number with its default half-even mode, so 6.5
        // becomes 6 and 7.5 becomes 8; the amount sent is that integer times 100, so 6 gives
        // "600".
        int price = Integer.parseInt(df.format(this.getTotalPrice(item)));
        String amount = String.valueOf(price * 100);
        String productDesc = item.getName();
        String productName = item.getName();
        // orderTime comes from the device clock in the default time zone.
        String orderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Pairs are joined as key=value with '&' and the values inserted as they are; the same
        // custom-info string is sent as both cpOrderNumber and extInfo.
        String params = "cpOrderNumber=" + extInfo + "&"
                + "orderTime=" + orderTime + "&"
                + "orderAmount=" + amount + "&"
                + "productName=" + productName + "&"
                + "productDesc=" + productDesc + "&"
                + "extInfo=" + extInfo;
        String url = getMetaData(currentAct, "orderurl");
        String response = GameAPI.sendSynRequestToServer(8000, url, params);
        System.out.println("response:" + response);
        // A null or empty reply shows an order-failure toast; a reply missing cpOrderNumber,
        // signature or notifyUrl throws inside the try, and the exception is only printed, so no
        // payment starts and no message is shown.
        if (response != null && !"".equals(response)) {
            try {
                JSONObject jsonResp = new JSONObject(response);
                String cpOrderNumber = jsonResp.getString("cpOrderNumber");
                String signature = jsonResp.getString("signature");
                String notifyUrl = jsonResp.getString("notifyUrl");
                System.out.println("openid=" + mOpenid + "\nappid=" + mAppid + "\nsignature=" + signature
                        + "\ncpOrderNumber=" + cpOrderNumber + "\ntotalPrice=" + amount + "\nnotifyUrl=" +
                        notifyUrl);
                // Order number, signature and notify URL come from the server reply, while amount,
                // names and extInfo are the locally built values; mOpenid is passed as the
                // external uid.
                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                        .setAppId(mAppid)
                        .setCpOrderNo(cpOrderNumber)
                        .setOrderAmount(amount)
                        .setProductDesc(productDesc)
                        .setProductName(productName)
                        .setNotifyUrl(notifyUrl)
                        .setExtInfo(extInfo)
                        .setVivoSignature(signature)
                        .setExtUid(mOpenid)
                        .build();
                VivoUnionSDK.payV2(currentAct, vivoPayInfo, mVivoPayCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(currentAct, "生成订单失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a recovered order in a purchase payload: the inner data is serialized to a string, the
     * signature is left empty and isClientTriggerPurchase is 1, and it goes out as response type
     * 11 through purchaseListener as last set by purchase.
     */
    private void deliverProduct(OrderResultInfo orderInfo) {
        try {
            JSONObject params = new JSONObject();
            params.put("orderNumber", orderInfo.getTransNo());
            params.put("extInfo", orderInfo.getCpOrderNumber());
            params.put("orderAmount", orderInfo.getProductPrice());
            params.put("orderStatus", orderInfo.getOrderStatus());
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("data", params.toString());
            jsonObj.put("signature",  "");
            jsonObj.put("isClientTriggerPurchase", 1);
            String cppData = formatCppData(0, jsonObj);
            GameAPI.outputResponse(11, cppData, purchaseListener);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public String consumePurchase(JSONObject params) {
        // A null params or empty purchaseToken returns an empty string without calling the
        // superclass; otherwise the token is reported to Vivo as a completed order with
        // forceConsume true before delegating.
        if (params != null && !params.optString("purchaseToken").equals("")) {
            Log.i(TAG, "delivery success!");
            reportOrderComplete(params.optString("purchaseToken"), true);
        } else {
            Log.e(TAG, "delivery failed!");
            return "";
        }
        return super.consumePurchase(params);
    }

    /**
     * Null or empty numbers are ignored; this form always passes forceConsume false and is used
     * after a direct payment succeeds.
     */
    private static void reportOrderComplete(String transNo) {
        if (TextUtils.isEmpty(transNo)) {
            return;
        }
        List orderNos = new ArrayList();
        orderNos.add(transNo);
        VivoUnionSDK.reportOrderComplete(orderNos, false);
    }

    /**
     * Same as the one-argument form, except the caller picks forceConsume; consumePurchase passes
     * true.
     */
    private static void reportOrderComplete(String transNo, boolean forceConsume) {
        if (TextUtils.isEmpty(transNo)) {
            return;
        }
        List orderNos = new ArrayList();
        orderNos.add(transNo);
        VivoUnionSDK.reportOrderComplete(orderNos, forceConsume);
    }

    @Override
    public String getRayUserLvUp(JSONObject params) {
        System.out.println("用户升级回调数据:" + params);
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateUserInfo(JSONObject params) {
        if (params != null) {
            System.out.println("updateInfo data:" + params.toString());
        }
    }

    @Override
    public String forceUpdateApp(JSONObject params, ActionListener listener) {
        String url = params.optString("updateUrl");
        Intent intent = null;
        if (url.equals("")) {
            url = "market://details?id=" + parent.getPackageName();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        getCurrentActivity().startActivity(intent);
        return "";
    }

    private void loginToGame(String token, String uuid, String nickname, String timestamp,
                             String sign, int isSendToServer) {
        // The token is Base64-encoded URL-safe from the default-charset bytes, and the newlines
        // that encodeToString inserts without NO_WRAP are stripped; platform code "4" and the
        // "LJ_" prefix go with it.
        String tokenEncode = Base64.encodeToString(token.getBytes(), Base64.URL_SAFE);
        tokenEncode = tokenEncode.replace("\n", "");
        String platform = "4";
        String cppData = formatCppData(0, formatDataLoginData(tokenEncode, uuid, nickname, timestamp,
                sign, platform, isSendToServer, getPlatformPrefix(), "", "", ""));
        GameAPI.outputResponse(13, cppData, loginListener);
    }

    private void loginCancel() {
        // Status 1 with no data marks a cancelled login on the same type 13 channel used for
        // successful logins.
        String cppData = formatCppData(1, null);
        GameAPI.outputResponse(13, cppData, loginListener);
    }

    //切换用户
    private void switchUser() {
        // A new Timer sends response type 9013 with no listener after 500 ms, off the calling
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GameAPI.outputResponse(9013, null);
            }
        }, 500);
    }

    @Override
    public String logout(JSONObject params, ActionListener listener) {
        return super.logout(params, listener);
    }

    @Override
    public void doRequestPlayerRealNameAuthInfor() {
        // Needs both an activity and a captured openid, otherwise nothing is requested and the
        // superclass is not called; age 18 or over counts as adult, so 17 gives false, and a
        // failed lookup sends nothing back.
        if ((currentAct != null) && (mOpenid != null)) {
            VivoUnionSDK.getRealNameInfo(currentAct, new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                    boolean isAdult = age >= 18;
                    doResponsePlayerRealNameAuthInfor(mOpenid, isRealName, isAdult, 0);
                }
                @Override
                public void onGetRealNameInfoFailed() {
                }
            });

            // The superclass runs straight after the request starts, before the real-name callback
            // fires.
            super.doRequestPlayerRealNameAuthInfor();
        }
    }

    @Override
    public String getPlatformPrefix() {
        return "LJ_";
    }

    @Override
    public void destroy() {
    }

    @Override
    public String onGameResume() { return super.onGameResume(); }

    @Override
    public String onGamePause() {
        return super.onGamePause();
    }

    @Override
    public String onGameStart() {
        return super.onGameStart();
    }

    @Override
    public String onGameStop() {
        return super.onGameStop();
    }
    @Override
    public String onExit(JSONObject params, ActionListener listener) {
        // Confirming the Vivo exit dialog finishes the activity and ends the process with
        // System.exit(0); cancelling leaves everything running, and the superclass result returns
        // before the player chooses.
        VivoUnionSDK.exit(currentAct, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                currentAct.finish();
                System.exit(0);
            }
            @Override
            public void onExitCancel() {
            }
        });

        return super.onExit(params, listener);
    }
}
