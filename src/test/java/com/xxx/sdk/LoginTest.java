package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.service.channel.weixin.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import backend.StandInBackend;

public class LoginTest extends SdkTestCase {
    /**
     * Two distinct numbers, so that switching account can register a second phone user next to the
     * first.
     */
    private static final String PHONE = "13800000001";
    private static final String PHONE2 = "13800000002";

    @Test
    public void phoneCodeLoginRegistersAnUnknownPhoneAndLogsInAKnownOne() throws Exception {
        initSdk();
        XPlatform.getInstance().login(loginListener());
        // Closing the page without logging in must reach the game as a failed login before the
        // real attempt starts.
        startedActivity(UserCenterActivity.class).new JsCallInterface().close();
        awaitCall("login failed 6");

        XPlatform.getInstance().login(loginListener());
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        // The page is told which step it opens at through the reportStep extra; a first login
        // starts at first_login_panel.
        assertEquals("first_login_panel", page.getIntent().getStringExtra("reportStep"));
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        String code = sms(js, PHONE);
        // Picks a code that surely differs from the real one: if the backend sent 000000 the wrong
        // guess is 111111, otherwise 000000.
        js.loginWithPhoneCode(PHONE, code.equals("000000") ? "111111" : "000000");
        await("the reason as a tip", () -> ShadowToast.showedToast("Wrong or used SMS code"));
        js.loginWithPhoneCode(PHONE, code);
        // An unknown phone does not log in: the page gets a showRegisterNBind call through its
        // WebView, offering to register.
        await("register offer", () -> lastJs(page).startsWith("javascript:showRegisterNBind("));
        assertTrue(lastJs(page).contains("This phone has no account yet"));
        // The offer is answered only after the progress dialog is gone, so the next call does not
        // run while the previous request still shows busy.
        await("the spinner gone, so the offer can be answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        // While the offer is pending, the game must not have heard of any login.
        assertFalse(calls.stream().anyMatch(c -> c.matches("login \\d+")));

        // Accepting the offer registers the phone and logs the new user in.
        js.loginWithAutoBindByChannel("PHONE");
        String id = awaitLogin();
        assertEquals(backend.findUser(PHONE).id, id);
        assertTrue(XPlatform.getInstance().isLoginByRegister());
        assertEquals(id, DataManager.getInstance().getCurrLoginedUser().getId());
        assertEquals(id, DataManager.getInstance().getLastLoginedUser(game).getId());
        // After the login the floating view is attached and the login page is finishing.
        assertTrue(floatShown());
        assertTrue(page.isFinishing());

        // the same phone on a device with no saved user
        newDevice();
        // A listener of its own records uid, name and token together, so the test can check all
        // three arguments of onSuccess.
        XPlatform.getInstance().login(new ISDKLoginListener() {
            @Override public void onSuccess(String uid, String name, String token) { calls.add(uid + " " + name + " " + token); }
            @Override public void onFailed(int code, String msg) { calls.add("login failed " + code); }
        });
        js = startedActivity(UserCenterActivity.class).new JsCallInterface();
        // The three-argument overload passes the area code as well.
        js.loginWithPhoneCode(PHONE, sms(js, PHONE), "86");
        String name = backend.findUser(PHONE).name;
        // The token is read inside the wait, because it is known only once the login has landed.
        await("onSuccess(id, name, accessToken)", () -> DataManager.getInstance().getCurrLoginedUser() != null
                && calls.contains(id + " " + name + " " + DataManager.getInstance().getCurrLoginedUser().getToken()));
        // The phone already had an account, so this login does not count as registration.
        assertFalse(XPlatform.getInstance().isLoginByRegister());
        // the reports name the steps, never the SMS code or the token
        for (Map<String, String> report : backend.getRecords("/log/report")) {
            // Each report record holds its extra data as a JSON string under ext.
            JSONObject ext = new JSONObject(report.get("ext"));
            assertFalse(report.toString(), ext.has("code") || ext.has("token"));
        }
    }

    @Test
    public void guestRegistersOnceThenLogsInWithTheKeptNameAndPassword() {
        initSdk();
        XPlatform.getInstance().login(loginListener());
        // Choosing GUEST on the page hands the work to LoginActivity, which the test starts next.
        startedActivity(UserCenterActivity.class).new JsCallInterface().loginByChannel("GUEST");
        startedActivity(LoginActivity.class);
        String id = awaitLogin();
        assertTrue(backend.findUser(id).guest);
        // Kept to show that the second guest login gets a fresh token.
        String firstToken = DataManager.getInstance().getCurrLoginedUser().getToken();

        XPlatform.getInstance().switchAccount();
        startedActivity(UserCenterActivity.class).new JsCallInterface().loginByChannel("GUEST");
        LoginActivity second = startedActivity(LoginActivity.class);
        await("guest login", () -> second.isFinishing());
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        assertEquals(id, user.getId());
        // Same id but a new token: the device kept the guest's credentials and logged in with them
        // again rather than registering another guest.
        assertFalse(firstToken.equals(user.getToken()));
    }

    @Test
    public void withForcedBindingClosedLoginGoesStraightToTheSilentGuestLogin() {
        // Set before initSdk, so the setting is in place when the SDK is initialised.
        backend.set("config.isCloseForceBindMode", "true");
        initSdk();
        XPlatform.getInstance().login(loginListener());
        startedActivity(LoginActivity.class);
        // Without forced binding, no page is shown and LoginActivity logs in a guest on its own.
        assertTrue(backend.findUser(awaitLogin()).guest);
    }

    @Test
    public void aSavedUserLogsInByTokenAfterARestartAndARevokedTokenLeadsToTheLoginPage() throws Exception {
        initSdk();
        String id = registerByPhone(PHONE);
        // After the restart the saved user logs in by token: the game hears the login and no
        // activity is started.
        restart();
        calls.clear();
        initSdk();
        XPlatform.getInstance().login(loginListener());
        awaitCall("login " + id);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(floatShown());

        // a backend that knows no token any more
        Properties settings = new Properties();
        settings.setProperty("port", "" + backend.getPort());
        backend.stop();
        backend = StandInBackend.start(settings);
        restart();
        calls.clear();
        initSdk();
        XPlatform.getInstance().login(loginListener());
        // The revoked token reaches the game as a failure with code 5.
        awaitCall("login failed 5");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Login expired, please log in again",
                ((TextView) dialog.findViewById(R.id.x_login_content)).getText().toString());
        // Confirming the expiry dialog opens the login page.
        dialog.findViewById(R.id.x_confirm_ok).performClick();
        startedActivity(UserCenterActivity.class);
    }

    @Test
    public void oneClickLogsInWithTheLineNumberAndWithoutOneOpensTheLoginPage() {
        // With one-click login on but no line number on the device, the SDK falls back to the
        // login page, which is closed again.
        backend.set("config.isOpenPhoneOneClickLogin", "true");
        initSdk();
        XPlatform.getInstance().login(loginListener());
        await("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        startedActivity(UserCenterActivity.class).new JsCallInterface().close();
        awaitCall("login failed 6");

        // Once the telephony service reports a line number, the next login needs no page and the
        // account carries that number.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        XPlatform.getInstance().login(loginListener());
        String id = awaitLogin();
        assertEquals(PHONE, backend.findUser(id).phone);
        assertTrue(floatShown());
    }

    @Test
    public void weChatLoginFailsWithoutTheAppAndOtherwiseRegistersLogsInOrCancels() throws Exception {
        initSdk();
        XPlatform.getInstance().login(loginListener());
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.loginByChannel("WECHAT");
        // Without WeChat installed the attempt shows two tips, the not-installed one and then the
        // general login failure.
        await("not installed", () -> ShadowToast.showedToast(game.getString(R.string.x_wx_not_installed)));
        await("login fail tip", () -> ShadowToast.showedToast(game.getString(R.string.x_login_fail)));

        // A package under WeChat's name is installed, so the next attempt is expected to get past
        // the not-installed check.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature("00")};
        shadowOf(game.getPackageManager()).installPackage(weChat);
        // Clears the earlier toasts, so the failure tip below cannot match the one already shown.
        ShadowToast.reset();
        js.loginByChannel("WECHAT");
        // A non-zero errCode with no code; the SDK must end the attempt with the failure tip.
        weChatAnswers(-2, null);
        await("cancel tip", () -> ShadowToast.showedToast(game.getString(R.string.x_login_fail)));

        // Hands the channel code straight to the page call, without a round trip through
        // WXEntryActivity.
        js.loginByChannelToken("WECHAT", "{\"code\":\"wx-user-1\"}");
        await("register offer", () -> lastJs(page).startsWith("javascript:showRegisterNBind("));
        js.loginWithAutoBindByChannel("WECHAT");
        String id = awaitLogin();
        assertTrue(XPlatform.getInstance().isLoginByRegister());
        // The new account is bound to WeChat only, not to a phone.
        assertTrue(XPlatform.getInstance().isBindChannel("WECHAT"));
        assertFalse(XPlatform.getInstance().isBindChannel("PHONE"));

        newDevice();
        XPlatform.getInstance().login(loginListener());
        startedActivity(UserCenterActivity.class).new JsCallInterface().loginByChannel("WECHAT");
        // On a fresh device WeChat answers with the same code, which the backend maps to the
        // account registered above, so no registration happens.
        weChatAnswers(0, "wx-user-1");
        assertEquals(id, awaitLogin());
        assertFalse(XPlatform.getInstance().isLoginByRegister());
    }

    @Test
    public void switchAccountOpensTheLoginPageAndTheNewUserReplacesTheOld() {
        initSdk();
        String first = registerByPhone(PHONE);
        XPlatform.getInstance().switchAccount();
        // Switching hides the floating view until someone logs in again.
        assertFalse(floatShown());
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        assertTrue(page.getIntent().getBooleanExtra("fromSwitchAccount", false));
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.loginWithPhoneCode(PHONE2, sms(js, PHONE2));
        await("register offer", () -> lastJs(page).startsWith("javascript:showRegisterNBind("));
        js.loginWithAutoBindByChannel("PHONE");
        // The game hears of the switch as a logout before the new user replaces the old.
        awaitCall("logout");
        String second = DataManager.getInstance().getCurrLoginedUser().getId();
        assertEquals(backend.findUser(PHONE2).id, second);
        assertFalse(first.equals(second));
        assertEquals(PHONE2, XPlatform.getInstance().getBindingPhoneNumber());
        assertTrue(floatShown());

        // to a new guest, then to the kept guest: the game hears of each switch
        for (int i = 0; i < 2; i++) {
            calls.clear();
            XPlatform.getInstance().switchAccount();
            startedActivity(UserCenterActivity.class).new JsCallInterface().loginByChannel("GUEST");
            startedActivity(LoginActivity.class);
            // Each switch, whether to a new guest or to the kept one, again reaches the game as a
            // logout.
            awaitCall("logout");
            assertTrue(backend.findUser(DataManager.getInstance().getCurrLoginedUser().getId()).guest);
        }
    }

    @Test
    public void theAnswersFollowTheUserLoggedInAndLogoutClearsTheUser() {
        initSdk();
        registerByPhone(PHONE);
        assertTrue(XPlatform.getInstance().isBindChannel("PHONE"));
        assertFalse(XPlatform.getInstance().isBindChannel("WECHAT"));
        assertEquals(PHONE, XPlatform.getInstance().getBindingPhoneNumber());
        assertTrue(XPlatform.getInstance().isLoginByRegister());

        // another user: a new guest, who has no phone
        XPlatform.getInstance().switchAccount();
        startedActivity(UserCenterActivity.class).new JsCallInterface().loginByChannel("GUEST");
        LoginActivity guest = startedActivity(LoginActivity.class);
        await("guest login", () -> guest.isFinishing());
        assertFalse(XPlatform.getInstance().isBindChannel("PHONE"));
        // A freshly made guest counts as registered by this login.
        assertTrue(XPlatform.getInstance().isLoginByRegister());
        assertTrue(floatShown());

        // A non-zero age is set so that the reset done by logout is visible.
        SdkManager.getInstance().setRealnameAge(30);
        XPlatform.getInstance().logout();
        assertTrue(calls.contains("logout"));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertFalse(floatShown());
        assertEquals(0, SdkManager.getInstance().getRealnameAge());
    }

    @Test
    public void theTokenIsRefreshedBeforeItRunsOutAndTheNextRequestCarriesIt() {
        backend.set("tokenInvalidTimes", "601"); // refresh due 600 s early: after 1 s
        initSdk();
        String id = registerByPhone(PHONE);
        // Restored to a long lifetime so that the refreshed token is not itself due for refresh at
        // once.
        backend.set("tokenInvalidTimes", "7200");
        String first = DataManager.getInstance().getCurrLoginedUser().getToken();
        await("refresh", () -> !first.equals(DataManager.getInstance().getCurrLoginedUser().getToken()));
        String refreshed = DataManager.getInstance().getCurrLoginedUser().getToken();
        // The saved copy of the last user is updated with the refreshed token as well.
        assertEquals(refreshed, DataManager.getInstance().getLastLoginedUser(game).getToken());

        GameUserData data = new GameUserData();
        data.setOpType(1);
        data.setRoleID("r1");
        XPlatform.getInstance().submitGameData(game, data, new com.xxx.sdk.listener.ISDKListener() {
            @Override public void onSuccess() { calls.add("submitted"); }
            @Override public void onFailed(int code) { calls.add("submit failed " + code); }
        });
        awaitCall("submitted");
        // The submit request, recorded by the backend, carries the refreshed token and the user's
        // id.
        assertEquals(refreshed, backend.getRecords("/user/submit").get(0).get("accessToken"));
        assertEquals(id, backend.getRecords("/user/submit").get(0).get("uid"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login page with a phone that has no account yet, registering it. */
    private String registerByPhone(String phone) {
        // Starts a login so the page opens, then requests and enters the SMS code for a phone the
        // backend does not know yet.
        XPlatform.getInstance().login(loginListener());
        UserCenterActivity page = startedActivity(UserCenterActivity.class);
        UserCenterActivity.JsCallInterface js = page.new JsCallInterface();
        js.loginWithPhoneCode(phone, sms(js, phone));
        // The offer must be on the page before it is accepted.
        await("register offer", () -> lastJs(page).startsWith("javascript:showRegisterNBind("));
        js.loginWithAutoBindByChannel("PHONE");
        return awaitLogin();
    }

    private String sms(UserCenterActivity.JsCallInterface js, String phone) {
        // The code is read from the backend's record of what it sent, not from the device.
        js.sendSMS(phone);
        await("sms code", () -> backend.getSmsCode(phone) != null);
        return backend.getSmsCode(phone);
    }

    /** The id of the next successful login the game hears of. */
    private String awaitLogin() {
        // The wait message shows the calls seen so far, which helps when it times out.
        await("a login in " + calls, () -> calls.stream().anyMatch(c -> c.matches("login \\d+")));
        String call = calls.stream().filter(c -> c.matches("login \\d+")).findFirst().get();
        // Removing the entry makes the next awaitLogin wait for a new login instead of returning
        // the same one; the id is the text after the login prefix.
        calls.remove(call);
        return call.substring("login ".length());
    }

    /** The game logs out and its device forgets the saved users. */
    private void newDevice() {
        XPlatform.getInstance().logout();
        // An empty list of saved users makes the next login behave as on a device that never
        // logged in.
        DataManager.getInstance().saveLoginedUsers(game, new ArrayList<>());
        calls.clear();
    }

    private static String lastJs(UserCenterActivity page) {
        WebView web = page.findViewById(R.id.x_u_webaccount);
        // String.valueOf turns a missing script into the text null, so startsWith simply fails
        // instead of throwing.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    private boolean floatShown() {
        // The floating view counts as shown if any view attached through the window manager
        // contains its parent layout.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.x_float_parent) != null) {
                return true;
            }
        }
        return false;
    }

    /** WeChat's answer to the pending request, as WXEntryActivity receives it. */
    private void weChatAnswers(int errCode, String code) throws Exception {
        Object channel = ChannelManager.getInstance().getChannel(ChannelType.WECHAT);
        // The private authState of the WeChat channel is read so that the response carries the
        // state of the request actually pending.
        Field state = channel.getClass().getDeclaredField("authState");
        state.setAccessible(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = (String) state.get(channel);
        // A WXEntryActivity is built and given the response, as the WeChat app would deliver it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        // Having handled the answer, the entry activity finishes itself.
        assertTrue(entry.isFinishing());
    }
}
