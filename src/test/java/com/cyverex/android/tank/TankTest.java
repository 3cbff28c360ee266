/*
 * Robolectric tests of the platform service that the Tank activity installs in GameAPI.
 * VivoUnionSDK's static fields script sign-in, payment codes and the exit answer. Answers sent to
 * the game are kept as "type params" strings, and System.out is captured to check what the setup
 * listener prints. A local OrderServer stands in for the order endpoint and is registered under
 * the orderurl meta-data key. Each test resets the SDK state and captures output before Tank is
 * built, and the teardown puts back stdout, tuType and the server.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class TankTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final List<String> answers = new ArrayList<String>();
    /**
     * Each answer is stored as its type, a space, then the params text, such as "13 {"code":1}".
     * substring(3) later strips a two-digit type and the space.
     */
    private final ActionListener game = (type, params) -> answers.add(type + " " + params);
    private Tank tank;
    private PlatformService service;
    private OrderServer server;

    @Before
    public void startTank() throws Exception {
        // VivoUnionSDK keeps its state in statics shared by all tests, so it is reset before Tank
        // registers its callbacks again. reset leaves username, authToken, realName and age alone;
        // signIn overwrites the last three.
        VivoUnionSDK.reset();
        // The capture is installed before the activity is built, so anything printed during setup
        // is recorded too. The PrintStream flushes on each write.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        tank = Robolectric.buildActivity(Tank.class).setup().get();
        service = GameAPI.getService();
    }

    @After
    public void stop() {
        System.setOut(stdout);
        GameAPI.tuType = false;
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A non-null openid makes the stub report a successful sign-in instead of a cancel.
     */
    private void signIn(String token, int age) {
        VivoUnionSDK.openid = "open1";
        VivoUnionSDK.authToken = token;
        VivoUnionSDK.realName = true;
        VivoUnionSDK.age = age;
        service.login(new JSONObject(), game);
    }

    private StoreItem item(String index) throws Exception {
        // org.json accepts the unquoted keys and values. itemIndex is added separately so each
        // test can choose it.
        return new StoreItem(new JSONObject("{id:tank_gold_3,name:Gold,totalPrice:6,gameID:g1,zoneID:z2,"
                + "serverTimestamp:1700,platformUID:u3}").put("itemIndex", index));
    }

    private String buy(int payCode) throws Exception {
        // The server is started once per test, on the first purchase, and its URL is placed in the
        // app's meta-data under orderurl.
        if (server == null) {
            server = new OrderServer();
            shadowOf(tank.getPackageManager()).getInternalMutablePackageInfo(tank.getPackageName())
                    .applicationInfo.metaData.putString("orderurl", server.url);
        }
        VivoUnionSDK.nextPayCode = payCode;
        service.purchase(item("7"), game);
        // The purchase result is read from the last toast shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private void reportRole() throws Exception {
        service.gameLoginCallback(new JSONObject("{username:Ace,userlv:12,zoneid:z2,zonename:North,gameid:g1}"));
    }

    @Test
    public void startInitsVivoAndRegistersTheService() {
        assertEquals("YOUR_VIVO_APP_ID", VivoUnionSDK.appId);
        assertTrue(service instanceof AndroidvivoService);
        assertTrue(VivoUnionSDK.accountCallback != null && VivoUnionSDK.missOrderEventHandler != null);
    }

    @Test
    public void loginTellsTheGameTheAccountOrACancelAndALogoutSwitchesTheUser() throws Exception {
        service.login(new JSONObject(), game);
        // With no openid the stub cancels the login, which is expected to reach the game as type
        // 13 with code 1.
        assertEquals("13 {\"code\":1}", answers.remove(0));
        // The 64-byte token encodes to 88 characters, more than one 76-character MIME line, and
        // contains bytes on which the URL-safe and standard Base64 alphabets differ. A wrapped or
        // standard encoding would therefore not match.
        String token = "token??>token??>token??>token??>token??>token??>token??>token??>";
        signIn(token, 20);
        JSONObject data = new JSONObject(answers.get(0).substring(3)).getJSONObject("data");
        assertTrue(answers.get(0).startsWith("13 {\"code\":0,"));
        assertEquals(Base64.getUrlEncoder().encodeToString(token.getBytes()), data.getString("token"));
        assertEquals("open1 channel_vivo 4 1 LJ_", data.getString("uid") + " " + data.getString("nickname") + " "
                + data.getString("platform") + " " + data.getInt("isSendToServer") + " " + data.getString("prefix"));
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        // The logout answer is expected to be printed asynchronously, so the test polls up to 30
        // times every 100 ms, about 3 s.
        for (int i = 0; i < 30 && !printed.toString("UTF-8").contains("listener data : null"); i++) {
            Thread.sleep(100);
        }
        assertTrue(printed.toString("UTF-8").contains("listener data : null"));
    }

    @Test
    public void paidPurchaseTakesTheServersOrderToVivo() throws Exception {
        signIn("t", 20);
        assertEquals("支付成功", buy(0));
        Map<String, String> form = server.lastForm;
        // Expected: extInfo joins gameID, zoneID, serverTimestamp, platformUID, itemIndex 7 and a
        // 0 flag, and the price of 6 is sent as 600.
        assertEquals("g1_z2_1700_u3_7_0 600", form.get("extInfo") + " " + form.get("orderAmount"));
        VivoPayInfo pay = VivoUnionSDK.payInfo;
        // The pay request is expected to carry the server's order number, the amount 600, the app
        // id, the signed-in openid and the server's notify URL.
        assertEquals(form.get("cpOrderNumber") + " 600 YOUR_VIVO_APP_ID open1 " + server.url.replace("order", "notify"),
                pay.cpOrderNo + " " + pay.orderAmount + " " + pay.appId + " " + pay.extUid + " " + pay.notifyUrl);
        // OrderServer signs with an MD5 written as 32 lowercase hex digits.
        assertTrue(pay.signature.matches("[0-9a-f]{32}"));
        assertEquals(1, VivoUnionSDK.completedOrders.size());
        assertTrue(VivoUnionSDK.missingOrders.isEmpty());
    }

    @Test
    public void unpaidOrUnorderedPurchaseCompletesNothing() throws Exception {
        signIn("t", 20);
        // The stub fails the payment. With the server stopped, ordering is expected to fail before
        // payV2, so payInfo, cleared beforehand, stays null.
        assertEquals("支付失败", buy(VivoUnionSDK.PAY_FAILED));
        server.stop();
        VivoUnionSDK.payInfo = null;
        assertEquals("生成订单失败", buy(0));
        assertEquals(null, VivoUnionSDK.payInfo);
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());
    }

    @Test
    public void customInfoAndPriceRules() throws Exception {
        // With an empty itemIndex the expected index is 3, the digit that ends the id tank_gold_3.
        // Setting tuType is expected to turn the last flag to 1 and the price of 6 into 600.
        assertEquals("g1_z2_1700_u3_3_0", service.formatDataCustomInfo(item("")));
        assertEquals(6, service.getTotalPrice(item("")), 0);
        GameAPI.tuType = true;
        assertEquals("g1_z2_1700_u3_3_1", service.formatDataCustomInfo(item("")));
        assertEquals(600, service.getTotalPrice(item("")), 0);
    }

    @Test
    public void roleReportReachesVivoAndDeliversAnUnconfirmedPayment() throws Exception {
        signIn("t", 20);
        // Code -100 leaves a paid order in the stub's missing list. Reporting the role is then
        // expected to deliver it as type 11 with isClientTriggerPurchase 1 and the vivo
        // transaction number.
        assertEquals("未知状态，请查询订单", buy(-100));
        answers.clear();
        reportRole();
        VivoRoleInfo role = VivoUnionSDK.roleInfo;
        assertEquals("g1 12 Ace z2 North",
                role.roleId + " " + role.roleLevel + " " + role.roleName + " " + role.zoneId + " " + role.zoneName);
        JSONObject delivered = new JSONObject(answers.get(0).substring(3)).getJSONObject("data");
        assertTrue(answers.get(0).startsWith("11 ") && delivered.getInt("isClientTriggerPurchase") == 1);
        assertEquals(VivoUnionSDK.missingOrders.get(0).getTransNo(),
                new JSONObject(delivered.getString("data")).get("orderNumber"));
    }

    @Test
    public void consumeCompletesTheOrderForced() throws Exception {
        signIn("t", 20);
        buy(-100);
        String transNo = VivoUnionSDK.missingOrders.get(0).getTransNo();
        // An empty purchase token must complete nothing. The real transaction number completes
        // with force set, after which a role report finds nothing to deliver.
        service.consumePurchase(new JSONObject().put("purchaseToken", ""));
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());
        service.consumePurchase(new JSONObject().put("purchaseToken", transNo));
        assertEquals(Arrays.asList(transNo), VivoUnionSDK.completedOrders);
        assertTrue(VivoUnionSDK.forcedComplete);
        answers.clear();
        reportRole();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void realNameAnswerReachesTheSetupListener() throws Exception {
        // Ages 18 and 17 sit on either side of the adult boundary, so the two answers are expected
        // to differ only in isAdult.
        signIn("t", 18);
        service.doRequestPlayerRealNameAuthInfor();
        signIn("t", 17);
        service.doRequestPlayerRealNameAuthInfor();
        String out = printed.toString("UTF-8");
        String told = "listener data : {\"code\":0,\"data\":{\"openid\":\"open1\",\"isRealName\":true,\"isAdult\":";
        assertTrue(out.contains(told + "true}}") && out.contains(told + "false}}"));
    }

    @Test
    public void forceUpdateOpensTheUrlOrTheStorePage() throws Exception {
        // An updateUrl is expected to open that URL; without one, the store's details page for the
        // package opens.
        service.forceUpdateApp(new JSONObject().put("updateUrl", "http://localhost/tank.apk"), game);
        assertEquals("http://localhost/tank.apk", shadowOf(tank).getNextStartedActivity().getDataString());
        service.forceUpdateApp(new JSONObject(), game);
        assertEquals("market://details?id=com.galnenix.android.tankfy.vivo",
                shadowOf(tank).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelledExitKeepsTheGame() {
        // reset leaves exitConfirms false, so the stub's exit dialog reports a cancel and the
        // activity must keep running.
        service.onExit(new JSONObject(), game);
        assertTrue(VivoUnionSDK.exitShown);
        assertFalse(tank.isFinishing());
    }

    @Test
    public void reportsArePrinted() throws Exception {
        service.getRayUserLvUp(new JSONObject("{userlv:13}"));
        service.updateUserInfo(new JSONObject("{username:Ace}"));
        // Both reports are expected to print back to back: the level JSON, a newline, then the
        // updateInfo line.
        assertTrue(printed.toString("UTF-8").contains("{\"userlv\":13}\nupdateInfo data:{\"username\":\"Ace\"}"));
    }
}
