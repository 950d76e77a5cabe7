/*
 * Drives the SDK end to end under Robolectric through its user centre, binding, game data, float
 * window, exit dialog, language and forwarded results. The pages' JavaScript bridge is called
 * directly through the JsCallInterface inner classes. Each test inits the SDK against the backend
 * inherited from SdkTestCase and logs in through the login helper. It then asserts on toasts,
 * started activities, window-manager views and the requests the backend recorded. Callbacks append
 * short strings to the shared calls list, which awaitCall and the assertions read, so tests clear
 * it before a step whose callbacks must be told apart.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.IShowUserCenterListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.channel.weixin.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

public class UserCenterTest extends SdkTestCase {

    /**
     * Writes user-centre callbacks into calls as "bound <type>" and "closed <cancel>", the strings
     * the assertions look for.
     */
    private final IShowUserCenterListener centre = new IShowUserCenterListener() {
        @Override public void onBindSuccess(ChannelType type) { calls.add("bound " + type); }
        @Override public void onCloseUserCenter(boolean cancel) { calls.add("closed " + cancel); }
    };

    @Test
    public void userCentreOpensTheBindPageAndBindsAPhoneFromIt() {
        initSdk();
        XPlatform.getInstance().showUserCenter();
        // With no user logged in, the user centre only toasts the need-login text and starts no
        // activity.
        assertEquals(game.getString(R.string.x_need_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).peekNextStartedActivity());

        // Two accounts are made: 13800000001 first, then 13800000002 after switchAccount, and the
        // second stays logged in. So the first phone already belongs to another account when the
        // bind below is tried.
        XPlatform.getInstance().login(loginListener());
        login(startedActivity(UserCenterActivity.class), "13800000001");
        XPlatform.getInstance().switchAccount();
        String uid = login(startedActivity(UserCenterActivity.class), "13800000002");

        XPlatform.getInstance().showUserCenter(centre);
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        // The bind page URL carries game id 10001, the current uid and token, the appKey and
        // fromPlatform=1, in that order.
        assertEquals(backend.getBaseUrl() + "/m_bind_android_new_bro.html?gameId=10001&uid=" + uid + "&token="
                + DataManager.getInstance().getCurrLoginedUser().getToken() + "&appKey=" + backend.get("appKey")
                + "&fromPlatform=1", loadedUrl(page));
        // The session token must not appear in anything sent to the log-report endpoint.
        assertFalse(backend.getRecords("/log/report").toString().contains(DataManager.getInstance().getCurrLoginedUser().getToken()));
        // A JsCallInterface made on the page calls the same methods the page's JavaScript would.
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.sendSMS("13800000001");
        // SMS sending is asynchronous, so the code is read only once the backend has recorded it.
        await("sms", () -> backend.getSmsCode("13800000001") != null);
        js.bindWithPhoneCode("13800000001", backend.getSmsCode("13800000001"));
        // Binding the first account's phone is refused with this toast and must not fire
        // onBindSuccess.
        await("refusal", () -> "This phone is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(calls.toString(), calls.contains("bound PHONE"));

        js.sendSMS("13800000003");
        await("sms", () -> backend.getSmsCode("13800000003") != null);
        js.bindWithPhoneCode("13800000003", backend.getSmsCode("13800000003"));
        // A free phone binds: the callback fires, the bridge reports the number, the backend ties
        // the phone to the logged-in uid, and the page finishes.
        awaitCall("bound PHONE");
        assertEquals("13800000003", js.getBindingPhoneNumber());
        assertEquals(uid, backend.findUser("13800000003").id);
        assertTrue(page.isFinishing());

        XPlatform.getInstance().showUserCenter(centre);
        UserCenterActivity again = startedActivity(UserCenterActivity.class);
        // Cleared after the page opens so that only the close is counted; close() reports cancel
        // as true.
        calls.clear();
        again.new JsCallInterface().close();
        assertTrue(calls.toString(), calls.contains("closed true"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void userCentreBindsWeChatWithTheCodeWeChatAnswers() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A com.tencent.mm package with this signature is installed so that the SDK finds WeChat
        // on the device.
        weChat.signatures = new Signature[] {new Signature(WECHAT_SIGNATURE)};
        shadowOf(game.getPackageManager()).installPackage(weChat);
        initSdk();
        XPlatform.getInstance().login(loginListener());
        String uid = login(startedActivity(UserCenterActivity.class), "13800000001");
        assertFalse(XPlatform.getInstance().isBindChannel("WECHAT"));


        XPlatform.getInstance().showUserCenter(centre);
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.bindByChannel("WECHAT");
        // Binding by WECHAT starts an activity in WeChat's package; its extras rebuild the
        // SendAuth request so that the answer can echo its state.
        Intent toWeChat = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The answer is built as WeChat would deliver it: the response bundle, message content for
        // the configured WeChat app id, the SDK version and package, and a checksum from those
        // three made by the WeChat open SDK.
        String content = "weixin://sendresp?appid=" + backend.get("config.wxloginAppID");
        Intent answer = new Intent().setClassName(game, "com.xxx.sdk.demo.wxapi.WXEntryActivity").putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        // Creating WXEntryActivity with that intent hands the response to the SDK, which completes
        // the bind.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        awaitCall("bound WECHAT");
        // The backend stores the WeChat identity as "4:" followed by the code it was given.
        assertTrue(backend.findUser(uid).identities.contains("4:wx-code-1"));
        assertTrue(js.isBindChannel("WECHAT"));
        assertTrue(XPlatform.getInstance().isBindChannel("WECHAT"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void submittedGameDataReachesTheBackendAndAGuestsFirstLoginTodayOpensTheTouristPage() throws Exception {
        backend.set("config.isCloseForceBindMode", "true");
        initSdk();
        // Submitting before any login fails with code 2 and leaves no /user/submit record, since
        // get(0) below is the logged-in one.
        XPlatform.getInstance().submitGameData(game, role(), submitListener());
        awaitCall("submit failed 2");

        XPlatform.getInstance().login(loginListener());
        startedActivity(LoginActivity.class);
        String uid = loggedInGuest();
        XPlatform.getInstance().submitGameData(game, role(), submitListener());
        awaitCall("submit ok");
        Map<String, String> record = backend.getRecords("/user/submit").get(0);
        assertEquals(uid, record.get("uid"));
        assertEquals("role-7", record.get("roleID"));
        // The role from role() arrives with roleID role-7 and opType 2.
        assertEquals("2", record.get("opType"));

        // On a later day's first login, entering the game still submits and also opens the tourist
        // bind page for role-7. A second submit that day starts no activity.
        startNextDay(uid);
        XPlatform.getInstance().submitGameData(game, role(), submitListener());
        awaitCall("submit ok");
        assertTouristPage(startedActivity(UserCenterActivity.class));
        XPlatform.getInstance().submitGameData(game, role(), submitListener());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Lets the second submit's request finish before the next restart drops the singletons.
        awaitQuiet();

        startNextDay(uid);
        // On yet another day, the tourist page can also be opened directly with the role.
        XPlatform.getInstance().showTouristBindingView(role());
        assertTouristPage(startedActivity(UserCenterActivity.class));
    }

    @Test
    public void floatWindowShowsAfterLoginAndItsMenuOpensTheUserAndGiftCentres() {
        initSdk();
        assertNull(floatView());
        XPlatform.getInstance().login(loginListener());
        String uid = login(startedActivity(UserCenterActivity.class), "13800000001");
        View window = floatView();
        // After login the float window is added as an attached-dialog window, with its menu
        // hidden.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        assertEquals(View.GONE, window.findViewById(R.id.x_xmt_msg).getVisibility());
        View button = window.findViewById(R.id.x_btn);
        // A down and an up at the same point, 10 ms apart, make a tap on the float button, which
        // shows the menu.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.x_xmt_msg).getVisibility());

        // The first menu item opens the user centre's bind page for the logged-in uid.
        window.findViewById(R.id.x_xmt_title1).performClick();
        assertTrue(loadedUrl(startedActivity(UserCenterActivity.class)).contains("/m_bind_android_new_bro.html?gameId=10001&uid=" + uid));
        window.findViewById(R.id.x_xmt_title2).performClick();
        GiftCenterActivity gift = startedActivity(GiftCenterActivity.class);
        // The second item opens the gift centre with its title bar and title shown, and a gift
        // page URL without fromPlatform.
        assertEquals(View.VISIBLE, gift.findViewById(R.id.x_u_titlebar).getVisibility());
        assertEquals(game.getString(R.string.x_giftcenter), ((TextView) gift.findViewById(R.id.x_u_title)).getText().toString());
        assertEquals(backend.getBaseUrl() + "/m_gift_bro.html?gameId=10001&uid=" + uid + "&token="
                + DataManager.getInstance().getCurrLoginedUser().getToken() + "&appKey=" + backend.get("appKey"), loadedUrl(gift));
        // Copying from the gift page puts the text on the system clipboard and toasts success.
        gift.new JsCallInterface().copyToClipboard("GIFT-2024");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(game.getString(R.string.x_copy_success), ShadowToast.getTextOfLatestToast());

        // hideFloatWindow and destroy remove the window, and showFloatWindow adds it back. After
        // logout there is no window, and showFloatWindow adds none.
        XPlatform.getInstance().hideFloatWindow();
        assertNull(floatView());
        XPlatform.getInstance().showFloatWindow();
        assertNotNull(floatView());
        XPlatform.getInstance().destroy();
        assertNull(floatView());
        XPlatform.getInstance().showFloatWindow();
        XPlatform.getInstance().logout();
        assertNull(floatView());
        XPlatform.getInstance().showFloatWindow();
        assertNull(floatView());

        calls.clear();
        // The next login completes as the same uid with no page interaction, and the float window
        // returns.
        XPlatform.getInstance().login(loginListener());
        awaitCall("login " + uid);
        // The third item removes the float window and opens a login page flagged
        // fromSwitchAccount. Logging in there with another phone shows the window again.
        floatView().findViewById(R.id.x_xmt_title3).performClick();
        assertNull(floatView());
        UserCenterActivity loginPage = startedActivity(UserCenterActivity.class);
        assertTrue(loginPage.getIntent().getBooleanExtra("fromSwitchAccount", false));
        login(loginPage, "13800000002");
        assertNotNull(floatView());
    }

    @Test
    public void exitDialogAnswersExitOrCancel() {
        initSdk();
        ISDKExitListener listener = new ISDKExitListener() {
            @Override public void onExit() { calls.add("exit"); }
            @Override public void onCancel() { calls.add("cancel"); }
        };
        XPlatform.getInstance().exit(game, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK reports onExit and dismisses the dialog.
        dialog.findViewById(R.id.x_exit_ok).performClick();
        assertEquals("exit", calls.get(calls.size() - 1));
        assertFalse(dialog.isShowing());

        XPlatform.getInstance().exit(game, listener);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.x_exit_cancel).performClick();
        // The cancel callback is asserted only after the main looper has run its pending tasks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("cancel", calls.get(calls.size() - 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void traditionalChineseIsKeptForTheNextStartAndSimplifiedGoesBack() throws Exception {
        initSdk();
        // Each init sends one /user/updateDevice report; the first is awaited so that the count of
        // two below belongs to the restart.
        await("device report", () -> backend.getRecords("/user/updateDevice").size() == 1);
        XPlatform.getInstance().setSDKLanguage("zh-TW");
        // zh-TW survives a restart: it is read back, sent as Accept-Language in the next device
        // report, and applied as the login page's locale.
        startAgain();
        assertEquals("zh-TW", XPlatform.getInstance().getSDKLanguage());
        await("device report", () -> backend.getRecords("/user/updateDevice").size() == 2);
        assertEquals("zh-TW", backend.getRecords("/user/updateDevice").get(1).get("Accept-Language"));
        XPlatform.getInstance().login(loginListener());
        assertEquals(Locale.TRADITIONAL_CHINESE, localeOf(startedActivity(UserCenterActivity.class)));

        // Setting zh-CN and restarting returns the SDK and its pages to simplified Chinese.
        XPlatform.getInstance().setSDKLanguage("zh-CN");
        startAgain();
        assertEquals("zh-CN", XPlatform.getInstance().getSDKLanguage());
        XPlatform.getInstance().login(loginListener());
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(startedActivity(UserCenterActivity.class)));
    }

    @Test
    public void forwardedResultsReachThePluginInstallStepAndThePermissionCallbacks() throws Exception {
        backend.set("config.payWithPlugin", "true");
        initSdk();
        XPlatform.getInstance().login(loginListener());
        login(startedActivity(UserCenterActivity.class), "13800000001");
        // the pay plugin's apk was copied at an earlier pay
        File apk = new File(game.getFilesDir(), "paytend_wx/pay_apk/XSDKPayPlugin.apk");
        // The file together with the x_pp_copied flag make the SDK take the plugin as already
        // copied.
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        com.xxx.sdk.core.utils.StoreUtils.putBoolean(game, "x_pp_copied", true);

        XPlatform.getInstance().showUserCenter();
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        // Paying for coins and confirming shows the install tip. Since installs are not yet
        // allowed, it also starts the unknown-sources settings for result with request code
        // 100003.
        page.new JsCallInterface().payForCoin("0,coin60,6.0,60");
        ShadowDialog.getLatestDialog().findViewById(R.id.x_confirm_ok).performClick();
        assertEquals(game.getString(R.string.x_pm_install_tip), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100003, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, forwarding that result starts the installer view of the apk,
        // using a content URI from the app's file provider.
        XPlatform.getInstance().onActivityResult(game, 100003, Activity.RESULT_OK, null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.xxx.sdk.demo.xsdk.fileprovider/pay_apk/XSDKPayPlugin.apk", install.getDataString());

        XPlatform.getInstance().startRealName(game, false, null);
        LoginActivity login = startedActivity(LoginActivity.class);
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A granted storage result shows the login view without the storage tip; a denied one
        // toasts the tip.
        XPlatform.getInstance().onRequestPermissionsResult(login, 10001, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.x_login_view).getVisibility());
        assertFalse(game.getString(R.string.x_pm_store_tip).equals(ShadowToast.getTextOfLatestToast()));
        XPlatform.getInstance().onRequestPermissionsResult(login, 10001, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(game.getString(R.string.x_pm_store_tip), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Hex signature given to the installed com.tencent.mm package in the WeChat binding test.
     */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    // ------------------------------------------------------------------ helpers

    /** Logs in on a login page as its web page would: SMS code, then the account for that phone. */
    private String login(UserCenterActivity page, String phone) {
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.sendSMS(phone);
        await("sms to " + phone, () -> backend.getSmsCode(phone) != null);
        js.loginWithPhoneCode(phone, backend.getSmsCode(phone));
        // Waits for the login's requests so that the page's state has settled before it is
        // checked.
        awaitQuiet();
        // If the code login alone did not close the page, the PHONE auto-bind login is called, as
        // the page would call it next.
        if (!page.isFinishing()) {
            js.loginWithAutoBindByChannel("PHONE");
        }
        await("login of " + phone, page::isFinishing);
        return backend.findUser(phone).id;
    }

    /** Waits until every request the SDK sent has been answered and handled. */
    private static void awaitQuiet() {
        await("the backend's answers", () -> !HttpClient.getInstance().isWaiting());
    }

    /**
     * Each call returns a new role-7 record that enters the game; the submit and tourist
     * assertions look for role-7.
     */
    private GameUserData role() {
        GameUserData data = new GameUserData();
        data.setOpType(GameUserData.OP_ENTER_GAME);
        data.setRoleID("role-7");
        data.setRoleName("Hero");
        data.setRoleLevel("3");
        data.setServerID("s1");
        data.setServerName("Server 1");
        data.setVip("0");
        return data;
    }

    private ISDKListener submitListener() {
        return new ISDKListener() {
            @Override public void onSuccess() { calls.add("submit ok"); }
            @Override public void onFailed(int code) { calls.add("submit failed " + code); }
        };
    }

    /** The id of the guest the silent login created. */
    private String loggedInGuest() {
        // Takes the first "login " entry, so calls must hold no older login when a guest is
        // expected. The uid is the text after the prefix.
        await("guest login", () -> calls.stream().anyMatch(c -> c.startsWith("login ")));
        String call = calls.stream().filter(c -> c.startsWith("login ")).findFirst().get();
        return call.substring("login ".length());
    }

    /** A new start of the game on the next day: the saved guest logs in again. */
    private void startNextDay(String uid) throws Exception {
        // Moving the backend's last login day to yesterday makes the coming login the first of a
        // new day.
        backend.findUser(uid).lastLoginDay = LocalDate.now().minusDays(1);
        startAgain();
        XPlatform.getInstance().login(loginListener());
        awaitCall("login " + uid);
    }

    /** A new start of the game: the SDK's singletons dropped, then init again. */
    private void startAgain() throws Exception {
        // calls is cleared after the restart so that awaitCall sees only callbacks from the new
        // start.
        restart();
        calls.clear();
        initSdk();
    }

    private static void assertTouristPage(UserCenterActivity page) {
        // A tourist page is a UserCenterActivity whose intent names the report step and role id,
        // and whose WebView loaded the tourist bind page.
        assertEquals("show_visitor_panel", page.getIntent().getStringExtra("reportStep"));
        assertEquals("role-7", page.getIntent().getStringExtra("roleId"));
        assertTrue(loadedUrl(page).endsWith("/xsdk_tourist_bind_page_bro.html"));
    }

    private View floatView() {
        // Returns the first window-manager view that holds the float button, or null when none is
        // attached; the tests read null as no float window.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.x_btn) != null) {
                return view;
            }
        }
        return null;
    }

    private static Locale localeOf(Activity page) {
        return page.getResources().getConfiguration().getLocales().get(0);
    }

    private static String loadedUrl(Activity page) {
        // The user-centre and gift-centre pages both load into a WebView with id x_u_webaccount;
        // this returns its last loaded URL.
        return shadowOf((WebView) page.findViewById(R.id.x_u_webaccount)).getLastLoadedUrl();
    }
}
