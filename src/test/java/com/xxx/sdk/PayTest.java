/*
 * Drives XPlatform.pay, the user centre's coin top-up and URNRule's rules for minors against the
 * backend that SdkTestCase starts. Outcomes are read from three places: the game callbacks
 * collected in calls, the orders and online sessions the backend records, and the toasts, dialogs
 * and activity intents that Robolectric's shadows capture. Several tests first set backend config
 * keys, such as which pay platforms are open, H5 or plugin mode, real-name checks, night hours and
 * holidays. Every test then calls initSdk and login before paying. Started activities are built
 * with startedActivity, and their JavaScript bridge objects are called directly. Private SDK
 * members are reached through reflection: the Google purchase listener, URNRule's timer task and
 * its online total.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xxx.sdk.activities.PaySelectActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.plugin.activities.PayForWebActivity;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.service.channel.weixin.wxapi.WXEntryActivity;
import com.xxx.sdk.service.payplatform.WeiXin;
import com.xxx.sdk.service.payplatform.weixin.WXH5Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import backend.StandInBackend;

/**
 * Game payment (XPlatform.pay through Alipay, WeChat and Google Play), the user centre's coin
 * top-up through the pay plugin, and the minors' play-time and spending rules (URNRule).
 */
public class PayTest extends SdkTestCase {

    // ------------------------------------------------------------------ Alipay

    @Test
    public void alipayIsPickedOnTheSelectPageAndAnswersUnpaid() throws Exception {
        initSdk();
        // Age 0 registers the account without a real name or ID number.
        String uid = login(0);
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        PaySelectActivity page = startedActivity(PaySelectActivity.class);
        // With no config keys set, all three platforms are open, and the page lists their keys
        // joined by '#'.
        assertEquals("ALIPAY#WEIXIN#GOOGLE", page.new JsCallInterface().getOpenPlatformKeys());
        // Closing the page abandons the pay before any order exists, so the backend's order list
        // stays empty.
        page.new JsCallInterface().close();
        assertTrue(page.isFinishing());
        assertTrue(backend.getOrders().isEmpty());

        // Picking ALIPAY creates a backend order first; with no Alipay app installed, the pay then
        // fails with code 1 and a toast.
        payThroughPage("ALIPAY");
        awaitCall("pay failed 1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(game.getString(R.string.x_p_pay_alipay_not_installed)));
        // The order carries the logged-in uid, pay type 1 for Alipay, and the price 600 from
        // order().
        StandInBackend.Order created = backend.getOrders().get(0);
        assertEquals(uid, created.uid);
        assertEquals(1, created.payType);
        assertEquals(600, created.price);

        install("com.eg.android.AlipayGphone");
        // Clearing calls makes awaitCall wait for this attempt's callback instead of matching the
        // earlier "pay failed 1".
        calls.clear();
        payThroughPage("ALIPAY");
        awaitCall("pay failed 1");

        // Each pick creates its own order, so the two attempts leave two orders.
        assertEquals(2, backend.getOrders().size());
    }

    // ------------------------------------------------------------------ WeChat

    @Test
    public void weixinPaysThroughWeChatAndItsAnswerReachesTheGame() throws Exception {
        // With Alipay and Google Play closed, WeChat is the only open platform, and the test
        // awaits its answer without building a select page.
        backend.set("config.alipayPayOpenState", "0");
        backend.set("config.googlePayOpenState", "0");
        initSdk();
        login(0);
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        awaitCall("pay failed 1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(game.getString(R.string.x_p_pay_wx_not_installed)));

        install("com.tencent.mm");
        // One pay per WeChat result code: ERR_OK must reach the game as success, and
        // ERR_USER_CANCEL as failure code 2.
        for (int answer : new int[] {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            Thread.sleep(1100); // a pay within a second of the last one is dropped
            calls.clear();
            WeiXin weixin = (WeiXin) PayManager.getInstance().getPlatform(PayPlatformType.WEIXIN);
            // WeiXin gets a new pay listener when it sends the request, so a changed listener
            // shows that the request was made; the old one is kept for the comparison.
            ISDKPayListener before = weixin.getPayListener();
            XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
            await("the pay request to WeChat", () -> weixin.getPayListener() != before);
            // Pay type 3 marks the WeChat app order, and the game must hear nothing until WeChat
            // answers.
            assertEquals(3, lastOrder().payType);
            assertTrue(calls.toString(), calls.isEmpty());
            weChatAnswers(answer);
            // Example: answer 0 must leave exactly [pay success]; ERR_USER_CANCEL must leave
            // exactly [pay failed 2].
            assertEquals(List.of(answer == 0 ? "pay success" : "pay failed 2"), calls);
        }
    }

    @Test
    public void weixinH5OpensTheOrderPageWithTheReferer() throws Exception {
        backend.set("config.alipayPayOpenState", "0");
        backend.set("config.googlePayOpenState", "0");
        // weixinH5 sends the WeChat pay to a web page, with pay type 6, even though the WeChat app
        // gets installed below.
        backend.set("config.weixinH5", "true");
        initSdk();
        login(0);
        install("com.tencent.mm");
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        // The H5 activity is started only after the order round trip, so the test waits for its
        // intent before building it.
        await("the H5 page", () -> shadowOf(game).peekNextStartedActivity() != null);
        WXH5Activity h5 = startedActivity(WXH5Activity.class);
        // The page's WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, lastOrder().payType);
        // The page loads the backend's /pay/wxh5 path for the new order id and sends the
        // configured refer URL as its Referer header.
        assertEquals(backend.getBaseUrl() + "/pay/wxh5?orderId=" + lastOrder().id, shadowOf(web).getLastLoadedUrl());
        assertEquals(backend.get("config.weixinReferUrl"), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    // ------------------------------------------------------------------ Google Play

    @Test
    public void googlePlayFailsWithoutThePlayStoreAndAnAcceptedPurchaseIsReported() throws Exception {
        // Only Google Play stays open; with no Play Store on the device the pay fails with code 1,
        // yet its order, pay type 8, already exists.
        backend.set("config.alipayPayOpenState", "0");
        backend.set("config.weixinPayOpenState", "0");
        initSdk();
        login(0);
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        awaitCall("pay failed 1");
        StandInBackend.Order order = lastOrder();
        assertEquals(8, order.payType);

        // The library hands a finished purchase of this order to the listener.
        String json = new JSONObject().put("orderId", "GPA.1").put("packageName", game.getPackageName())
                .put("productId", "gem60").put("purchaseState", 0).put("purchaseToken", "token-1")
                .put("obfuscatedProfileId", order.id).toString();
        Object google = PayManager.getInstance().getPlatform(PayPlatformType.GOOGLE);
        Field f = google.getClass().getDeclaredField("_purchasesUpdatedListener");
        f.setAccessible(true);
        ((PurchasesUpdatedListener) f.get(google)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase(json, "signature")));
        // The accepted purchase reaches the game as success, the backend marks the order paid and
        // stores its token, and SdkManager records the token as handled.
        awaitCall("pay success");
        assertTrue(order.paid);
        assertEquals("token-1", order.purchaseToken);
        assertTrue(SdkManager.getInstance().isOrderHandled("token-1"));
    }

    // ------------------------------------------------------------------ guards

    @Test
    public void payNeedsAUserAProductAndTheNetwork() throws Exception {
        initSdk();
        String uid = login(0);
        // An empty product id fails at once with code 1: the callback is already in calls, with no
        // wait.
        XPlatform.getInstance().pay(game, order("", 600), payListener());
        assertTrue(calls.contains("pay failed 1"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is swapped for a disconnected Wi-Fi one, and the original is kept to
        // restore afterwards.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        calls.clear();
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        // Without a network the pay shows only the toast; it adds no callback, which the exact
        // list check at the end confirms.
        assertEquals(game.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        XPlatform.getInstance().logout();
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        // After logout the pay shows the login tip, which is posted to the main looper, and starts
        // a login that the saved token completes for the same uid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.x_pay_login_tip), ShadowToast.getTextOfLatestToast());
        awaitCall("login " + uid);
        assertEquals(List.of("logout", "login " + uid), calls);
        // None of the three refused pays reaches the backend.
        assertTrue(backend.getOrders().isEmpty());
    }

    // ------------------------------------------------------------------ coin top-up

    @Test
    public void coinTopUpRunsThePayPluginActivityWhoseBroadcastAnswers() throws Exception {
        initSdk();
        String uid = login(0);
        UserCenterActivity page = userCenter();
        // The top-up string's third field is multiplied by 100 for the price and its fourth is the
        // coin count: "6" gives price 600 and "60" gives coinNum 60.
        page.new JsCallInterface().payForCoin("1,coin60,6,60");
        PayForWebActivity plugin = startedActivity(PayForWebActivity.class);
        // Built and run, the plugin activity answers unpaid and finishes, and the SDK shows that
        // as the cancel toast.
        await("the unpaid answer", () -> game.getString(R.string.x_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(plugin.isFinishing());
        assertEquals(uid, lastOrder().uid);
        assertEquals(600, lastOrder().price);
        // The coin count reaches the backend as a request parameter of the order.
        assertEquals("60", lastOrder().request.get("coinNum"));

        page.new JsCallInterface().payForCoin("1,coin60,6,60");
        // This intent is only taken, not built into an activity; its payData carries the coin
        // balance the SDK knows, 0 so far.
        Intent paid = startedIntent();
        assertEquals(0, new JSONObject(paid.getStringExtra("payData")).getInt("leftCoin"));
        // the plugin paid: it answers code 0 and the new coin balance
        game.sendBroadcast(new Intent("android.intent.action.PAY_RESULT_NOTIFY").setPackage(game.getPackageName())
                .putExtra("code", 0).putExtra("leftCoin", 160));
        // The broadcast is delivered on the main looper, so the looper is idled before the toast
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.x_pay_suc), ShadowToast.getTextOfLatestToast());
        page.new JsCallInterface().payForCoin("1,coin60,6,60");
        // The next top-up carries the 160 coins from the broadcast, so the SDK kept the balance it
        // was told.
        assertEquals(160, new JSONObject(startedIntent().getStringExtra("payData")).getInt("leftCoin"));
    }

    @Test
    public void coinTopUpWithThePluginAppInstallsItOnAFreshDeviceThenStartsItsActivity() throws Exception {
        // payWithPlugin makes the top-up run in a separate app, the package com.xxx.sdk, which
        // must be installed first.
        backend.set("config.payWithPlugin", "true");
        initSdk();
        login(0);
        // Mounted external storage makes the check below meaningful: the APK must still not be
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        userCenter().new JsCallInterface().payForCoin("1,coin21,2.10,21");
        // the project's plugin package is copied into the app's own files, out of other apps' reach, and its install asked for
        File apk = new File(game.getFilesDir(), "paytend_wx/pay_apk/XSDKPayPlugin.apk");
        assertTrue(apk.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "paytend_wx").exists());
        // Before installing, the SDK asks through its confirm dialog, whose text is read from the
        // dialog's own view.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.x_plugin_install), ((TextView) ask.findViewById(R.id.x_confirm_content)).getText().toString());
        // OK leads to the unknown-sources settings first, because SdkTestCase reset the install
        // grant to false.
        ask.findViewById(R.id.x_confirm_ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, startedIntent().getAction());
        // back from the settings screen without allowing installs: the top-up fails
        XPlatform.getInstance().onActivityResult(game, 100003, Activity.RESULT_CANCELED, null);
        // Refused: the top-up fails with the fail toast, and neither an installer nor the plugin
        // is started.
        await("the failure", () -> game.getString(R.string.x_pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(game).peekNextStartedActivity());

        userCenter().new JsCallInterface().payForCoin("1,coin21,2.10,21");
        ShadowDialog.getLatestDialog().findViewById(R.id.x_confirm_ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, startedIntent().getAction());
        // the settings screen answers RESULT_CANCELED even when the user allowed installs there
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // The SDK checks the grant itself rather than the result code, so the install goes on as
        // an ACTION_VIEW intent with the APK MIME type.
        XPlatform.getInstance().onActivityResult(game, 100003, Activity.RESULT_CANCELED, null);
        Intent installer = startedIntent();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // back in the game: the waiting top-up starts once the plugin app is installed
        XPlatform.getInstance().onResume();
        // onResume before the package is installed starts nothing, and the top-up stays waiting.
        assertNull(shadowOf(game).peekNextStartedActivity());
        install("com.xxx.sdk");
        // Once com.xxx.sdk is installed, the next onResume starts the plugin's PayForWebActivity
        // in that package.
        XPlatform.getInstance().onResume();
        PayForWebActivity plugin = startedActivity(PayForWebActivity.class);
        assertEquals("com.xxx.sdk", plugin.getIntent().getComponent().getPackageName());
        // The plugin receives the SDK's config as JSON, with the backend's /order/create as its
        // order URL.
        assertEquals(backend.getBaseUrl() + "/order/create", new JSONObject(plugin.getIntent().getStringExtra("sdkConfig")).getString("orderUrl"));
        await("the unpaid answer", () -> game.getString(R.string.x_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // 2.10 × 100 gives the price 210, and the fourth field gives coinNum 21.
        assertEquals(210, lastOrder().price);
        assertEquals("21", lastOrder().request.get("coinNum"));
    }

    @Test
    public void aMinorsCoinTopUpOverTheLimitIsRefused() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        // Night hours 0-0 keep the night rule from firing, so only the spending check decides.
        backend.set("nightHours", "0-0");
        initSdk();
        login(15);
        UserCenterActivity page = userCenter();
        // For the 15-year-old this top-up is refused before any order is made: a fail toast plus
        // the rule5 dialog.
        page.new JsCallInterface().payForCoin("1,coin600,60,600");
        await("the refusal", () -> game.getString(R.string.x_pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(game.getString(R.string.x_rn_tip_rule5), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(backend.getOrders().isEmpty());

        // The smaller top-up is accepted and the plugin activity starts.
        page.new JsCallInterface().payForCoin("1,coin60,6,60");
        await("the plugin", () -> shadowOf(game).peekNextStartedActivity() != null);
        startedActivity(PayForWebActivity.class);
    }

    // ------------------------------------------------------------------ play-time rules

    @Test
    public void aMinorAtNightGetsTheRuleThatCannotBeDismissed() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        // Night hours 0-24 cover the whole day, so the minor is at night whenever the test runs.
        backend.set("nightHours", "0-24");
        initSdk();
        String uid = login(15);
        await("the rule", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.x_rn_tip_rule1), shadowOf(dialog).getMessage());
        // The rule dialog cannot be cancelled, and back leaves it showing.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The backend still records one online session for the minor.
        assertEquals(1, backend.getOnlineSessions(uid).size());
        // its button calls System.exit(0), which would end the test JVM: not pressed here
    }

    @Test
    public void aMinorsTimeCountsAcrossPausesUpToThreeHoursOnAHoliday() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("nightHours", "0-0");
        // Listing today as a holiday makes the three-hour limit apply.
        backend.set("holidays", LocalDate.now().toString());
        initSdk();
        String uid = login(15);
        // Waits for the session to start and for URNRule's first count from the backend, which is
        // -1 before it arrives.
        await("online start and its answer", () -> backend.getOnlineSessions(uid).size() == 1 && onlineSeconds() >= 0);
        XPlatform.getInstance().onPause();
        // Element 1 of a session is set when it stops; moving it 179 minutes later makes the
        // backend count 179 minutes played today.
        await("online stop", () -> backend.getOnlineSessions(uid).get(0)[1] != 0);
        backend.getOnlineSessions(uid).get(0)[1] += 179 * 60 * 1000L; // 179 minutes played today

        XPlatform.getInstance().onResume();
        // Resuming opens a second session and fetches the day's total, 179 × 60 = 10740 seconds,
        // still under three hours, so no dialog appears.
        await("the day's time", () -> onlineSeconds() >= 179 * 60);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One timer tick takes the total to 180 minutes: the rule3 dialog shows and the SDK stops
        // the second session.
        minuteTick();
        assertEquals(game.getString(R.string.x_rn_tip_rule3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        await("online stop", () -> backend.getOnlineSessions(uid).get(1)[1] != 0);
    }

    @Test
    public void aMinorsNormalDayEndsAtOneAndAHalfHours() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("nightHours", "0-0");
        // With no holidays the normal-day limit applies.
        backend.set("holidays", "");
        initSdk();
        String minor = login(15);
        XPlatform.getInstance().onPause();
        await("online stop", () -> backend.getOnlineSessions(minor).size() == 1 && backend.getOnlineSessions(minor).get(0)[1] != 0);
        // 90 minutes already counted means the limit is reached, so the rule2 dialog shows on
        // resume with no timer tick.
        backend.getOnlineSessions(minor).get(0)[1] += 90 * 60 * 1000L;
        XPlatform.getInstance().onResume();
        await("the rule", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(game.getString(R.string.x_rn_tip_rule2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void anAdultPlaysAtNightWithoutLimit() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("nightHours", "0-24");
        initSdk();
        String adult = login(30);
        XPlatform.getInstance().onPause();
        XPlatform.getInstance().onResume();
        // The sleep lets any background request return before the looper is idled; the adult gets
        // no dialog and no online session at all.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(backend.getOnlineSessions(adult).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private ISDKPayListener payListener() {
        // Turns the game's pay callbacks into text in calls; for example, failure code 2 becomes
        // "pay failed 2".
        return new ISDKPayListener() {
            @Override public void onSuccess(String msg) { calls.add("pay success"); }
            @Override public void onFailed(int code) { calls.add("pay failed " + code); }
        };
    }

    /**
     * Only the product id and price vary between tests; role, server and notify URL are fixed.
     */
    private static PayOrder order(String productId, int price) {
        PayOrder order = new PayOrder();
        order.setProductID(productId);
        order.setProductName("60 gems");
        order.setPrice(price);
        order.setRoleID("r1");
        order.setServerID("s1");
        order.setPayNotifyUrl("http://127.0.0.1/notify");
        return order;
    }

    private void payThroughPage(String key) throws InterruptedException {
        Thread.sleep(1100); // a pay within a second of the last one is dropped
        XPlatform.getInstance().pay(game, order("gem60", 600), payListener());
        // Each pay opens a new select page, which is built and given the platform key the way its
        // page script would give it.
        startedActivity(PaySelectActivity.class).new JsCallInterface().select(key);
    }

    private UserCenterActivity userCenter() {
        XPlatform.getInstance().showUserCenter();
        // The user centre is started through the main looper, so the looper is idled before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return startedActivity(UserCenterActivity.class);
    }

    private Intent startedIntent() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** URNRule's one-minute timer task, run now. */
    private static void minuteTick() throws Exception {
        // updateLocalTime is private; calling it runs a tick now instead of after a minute, and
        // idle then shows any dialog the tick posts.
        Method tick = URNRule.class.getDeclaredMethod("updateLocalTime");
        tick.setAccessible(true);
        tick.invoke(URNRule.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seconds online today that URNRule counts; -1 before the backend's first answer. */
    private static int onlineSeconds() {
        try {
            Field total = URNRule.class.getDeclaredField("totalOnlineTime");
            total.setAccessible(true);
            Object value = total.get(URNRule.getInstance());
            // A null total means the backend has not answered yet, and -1 keeps that apart from a
            // real zero.
            return value == null ? -1 : ((Number) value).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private StandInBackend.Order lastOrder() {
        List<StandInBackend.Order> orders = backend.getOrders();
        // Fails with an index error when the backend holds no order.
        return orders.get(orders.size() - 1);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A signature is set so that code reading the package's signatures gets a non-empty array.
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to a payment, sent as the WeChat app does to the game's WXPayEntryActivity. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The response fields go into the extras the way the WeChat library packs them for
        // transport.
        resp.toBundle(extras);
        // The extras also carry this app id and the sending package, which the WeChat library
        // reads from an incoming answer.
        String content = "weixin://sendresp?appid=" + backend.get("config.weixinAppID");
        Intent answer = new Intent().setClassName(game, game.getPackageName() + ".wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
        // The pay entry activity is an alias of WXEntryActivity, so that is the activity the
        // system would run for this intent.
        assertEquals(WXEntryActivity.class.getName(), game.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        // setup runs onCreate, where the answer is handled, and idle delivers the resulting
        // callback to the game.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A device account registered at the backend and logged in by the saved-token login; with an
     * age, the account has a real name and an ID card number of someone that old.
     */
    String login(int age) throws Exception {
        // Registration goes straight to the backend, so the SDK itself has not logged in yet.
        JSONObject r = post("/user/registeronekey", "gameAppId=" + backend.get("appId"));
        String id = r.getString("id");
        if (age > 0) {
            backend.findUser(id).realName = "Test";
            // Born age years and one day ago, the user turned that age yesterday: login(15) always
            // yields age 15, whatever today's date is.
            backend.findUser(id).idCardNo = RealNameTest.idNo(LocalDate.now().minusYears(age).minusDays(1));
        }
        DataManager.getInstance().saveLoginedUsers(game, List.of(new SimpleUser(id, "6", r.getString("name"),
                r.getString("password"), r.getString("accessToken"), true)));
        // With a saved account, login uses its token and needs no input screen.
        XPlatform.getInstance().login(loginListener());
        awaitCall("login " + id);
        return id;
    }
}
