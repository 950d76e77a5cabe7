/*
 * Tests LoginActivity and BindPhoneActivity when a game starts them itself with a plain Intent,
 * driving their native panels by typing into fields and clicking controls. Each click idles the
 * main looper, so posted work runs before the next step, while backend replies are awaited. The
 * panel helper finds which of the listed panels is visible and fails if two are. Results are
 * checked through toasts, the backend's stored users, and the login entries the game's listener
 * adds to calls. BindPhoneActivity shows the same panels, so its tests reuse the helpers for
 * sending a code, registering and finding a password.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.utils.GlobalTimer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

/** LoginActivity's panels as a game opens it with a plain Intent, and BindPhoneActivity's. */
public class NativeScreensTest extends SdkTestCase {
    /**
     * Only these panels are seen by panel(); a panel missing here reads as no panel shown.
     */
    static final int[] PANELS = {R.id.x_login_view, R.id.x_register_user_view, R.id.x_register_phone_view,
            R.id.x_findpwd_select_view, R.id.x_findpwd_help_view, R.id.x_findpwd_phone_viewone,
            R.id.x_findpwd_phone_viewtwo, R.id.x_bindphone_view, R.id.x_realname_auth};
    static final String PHONE = "13800138000";

    @Test
    public void phoneCodeLoginChecksTheNumberCountsDownAndLogsIn() throws Exception {
        // The phone account is made at the backend first, so the code login below finds a known
        // user.
        initWithLoginListener();
        String uid = phoneUser(PHONE);
        LoginActivity a = open(LoginActivity.class, null);
        assertEquals("x_login_view", panel(a));

        // A five-digit number is refused before any request: the wrong-number tip shows and the
        // send control stays enabled.
        type(a, R.id.x_login_phone_number, "12345");
        click(a, R.id.x_login_phone_send);
        assertEquals(a.getString(R.string.x_phone_number_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.x_login_phone_send).isEnabled());

        type(a, R.id.x_login_phone_number, PHONE);
        String code = sendCode(a, R.id.x_login_phone_send, PHONE);
        // Shortens the countdown stored under reg_phone, which the test expects the login panel's
        // send control to use, so it ends within the wait.
        endCountdown("reg_phone");
        // When the countdown ends, the control shows its send label again and can be clicked.
        await("countdown end", () -> a.getString(R.string.x_login_phone_send).equals(text(a, R.id.x_login_phone_send)));
        assertTrue(a.findViewById(R.id.x_login_phone_send).isEnabled());
        type(a, R.id.x_login_phone_code, code);
        click(a, R.id.x_login_phone_go);
        awaitCall("login " + uid);
        // A successful code login shows the success tip, finishes the activity and reaches the
        // game as a login with the account's id.
        assertEquals(a.getString(R.string.x_login_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void userNameRegistrationChecksTheInputAndOpensTheBindPanel() throws Exception {
        // No listener is handed over here, because this test waits for no login.
        initSdk();
        LoginActivity a = open(LoginActivity.class, null);
        // The register jump opens phone registration first; the second jump switches to
        // registration by name.
        click(a, R.id.x_login_register_jump);
        click(a, R.id.x_registerphone_jump);
        assertEquals("x_register_user_view", panel(a));

        // Each row is a name, a password and the name of the string resource expected as the tip:
        // an empty name, the six-character short1, a name with a space and an exclamation mark,
        // and a five-character password.
        String[][] refused = {{"", "secret1", "x_register_invalid_name_tip"},
                {"short1", "secret1", "x_register_invalid_name_length"},
                {"bad name!", "secret1", "x_register_invalid_name_char"},
                {"player_001", "12345", "x_register_invalid_pwd_length"}};
        for (String[] r : refused) {
            type(a, R.id.x_register_name, r[0]);
            type(a, R.id.x_register_pwd, r[1]);
            click(a, R.id.x_register_user_go);
            // The resource name serves as the assertion message, so a failure names the row that
            // broke.
            assertEquals(r[2], string(a, r[2]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts may have created the account.
        assertNull(backend.findUser("player_001"));

        click(a, R.id.x_regu_showpwd);
        // After one click on the show-password control, the test expects the field still to mask
        // its text with a PasswordTransformationMethod.
        assertTrue(((TextView) a.findViewById(R.id.x_register_pwd)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
        registerUser(a, "player_001");
        // The account is stored with the password typed by registerUser, and a success tip shows.
        assertEquals("secret1", backend.findUser("player_001").password);
        assertEquals(a.getString(R.string.x_register_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneAfterRegistrationBindsAndCloses() throws Exception {
        initWithLoginListener();
        LoginActivity a = open(LoginActivity.class, null);
        click(a, R.id.x_login_register_jump);
        click(a, R.id.x_registerphone_jump);
        String uid = registerUser(a, "player_002");

        // Registration by name moves on to the bind panel, where the phone and its code complete
        // the login.
        type(a, R.id.x_bindphone_phonenum, PHONE);
        type(a, R.id.x_bind_phone_code, sendCode(a, R.id.x_bind_phone_send, PHONE));
        click(a, R.id.x_bindphone_go);
        awaitCall("login " + uid);
        assertEquals(PHONE, backend.findUser("player_002").phone);
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneRegistrationRegistersWithTheSmsCode() throws Exception {
        initWithLoginListener();
        LoginActivity a = open(LoginActivity.class, null);
        click(a, R.id.x_login_register_jump);
        // A single register jump lands on phone registration.
        assertEquals("x_register_phone_view", panel(a));
        registerPhone(a);
    }

    @Test
    public void findPasswordChecksThePhoneAndSetsANewPassword() throws Exception {
        initSdk();
        // The phone needs an account for the known-phone half of findPassword.
        phoneUser(PHONE);
        LoginActivity a = open(LoginActivity.class, null);
        findPassword(a);
    }

    @Test
    public void helpShowsTheBackendsWebsitePhoneAndQq() throws Exception {
        initSdk();
        LoginActivity a = open(LoginActivity.class, null);
        click(a, R.id.x_login_findpwd_jump);
        click(a, R.id.x_findpwd_helpfind);
        assertEquals("x_findpwd_help_view", panel(a));
        // The help panel shows the website, phone and QQ values taken from the backend's config.
        assertEquals(backend.get("config.website"), text(a, R.id.x_findpwd_help_website));
        assertEquals(backend.get("config.phoneNum"), text(a, R.id.x_findpwd_help_phone));
        assertEquals(backend.get("config.qq"), text(a, R.id.x_findpwd_help_qq));
        // Going back from help returns to the find-password choice.
        click(a, R.id.findpwd_help_back);
        assertEquals("x_findpwd_select_view", panel(a));
    }

    @Test
    public void bindPhoneActivityLogsInTheGuestSilentlyThenWithItsSavedAccount() throws Exception {
        // The backend requires real-name checks and forces them on login.
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("config.realNameForceOnLogin", "true");
        backend.set("nightHours", "0-0");
        initWithLoginListener();
        BindPhoneActivity a = open(BindPhoneActivity.class, "fromSilentLogin");
        await("guest login", () -> calls.stream().anyMatch(c -> c.startsWith("login ")));
        // The newest entry is the guest login; substring(6) strips the prefix "login " to leave
        // the id.
        String call = calls.get(calls.size() - 1);
        assertTrue(backend.findUser(call.substring(6)).guest);
        assertEquals("x_realname_auth", panel(a));
        // With the check forced, the real-name panel offers no close control.
        assertEquals(View.GONE, a.findViewById(R.id.x_realname_close).getVisibility());
        type(a, R.id.x_realname_name, "Li Lei");
        // A valid adult ID number comes from the real-name tests' helper.
        type(a, R.id.x_realname_identify, RealNameTest.idNo(RealNameTest.ADULT));
        click(a, R.id.x_realname_go);
        await("real name", a::isFinishing);

        calls.clear();
        // Opening the screen again logs in the same guest from the saved account, with no panel to
        // fill.
        BindPhoneActivity again = open(BindPhoneActivity.class, "fromSilentLogin");
        awaitCall(call);
        assertTrue(again.isFinishing());
    }

    @Test
    public void bindPhoneActivityLogsInWithThePhoneCodeThenAsksTheRealName() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("nightHours", "0-0");
        initWithLoginListener();
        String uid = phoneUser(PHONE);
        BindPhoneActivity a = open(BindPhoneActivity.class, null);
        // Without an extra, BindPhoneActivity opens on the login panel.
        assertEquals("x_login_view", panel(a));
        type(a, R.id.x_login_phone_number, PHONE);
        type(a, R.id.x_login_phone_code, sendCode(a, R.id.x_login_phone_send, PHONE));
        click(a, R.id.x_login_phone_go);
        awaitCall("login " + uid);

        // After the login, the enabled real-name check shows its panel, and submitting it stores
        // the name at the backend.
        assertEquals("x_realname_auth", panel(a));
        type(a, R.id.x_realname_name, "Li Lei");
        type(a, R.id.x_realname_identify, RealNameTest.idNo(RealNameTest.ADULT));
        click(a, R.id.x_realname_go);
        await("real name", a::isFinishing);
        assertEquals("Li Lei", backend.findUser(uid).realName);
    }

    @Test
    public void bindPhoneActivityRegistersByNameAndBindsAPhone() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("nightHours", "0-0");
        initWithLoginListener();
        BindPhoneActivity a = open(BindPhoneActivity.class, null);
        click(a, R.id.x_login_register_jump);
        click(a, R.id.x_registerphone_jump);
        // A too-short name is refused with the length tip before the valid registration.
        type(a, R.id.x_register_name, "short1");
        type(a, R.id.x_register_pwd, "secret1");
        click(a, R.id.x_register_user_go);
        assertEquals(a.getString(R.string.x_register_invalid_name_length), ShadowToast.getTextOfLatestToast());
        String uid = registerUser(a, "player_003");

        type(a, R.id.x_bindphone_phonenum, PHONE);
        type(a, R.id.x_bind_phone_code, sendCode(a, R.id.x_bind_phone_send, PHONE));
        click(a, R.id.x_bindphone_go);
        awaitCall("login " + uid);
        assertEquals(PHONE, backend.findUser("player_003").phone);
        // the real name is offered next; closing it does not report the login again
        assertEquals("x_realname_auth", panel(a));
        click(a, R.id.x_realname_close);
        assertTrue(a.isFinishing());
        // Closing the real-name panel finishes the screen, and the login was reported exactly
        // once.
        assertEquals(1, calls.stream().filter(("login " + uid)::equals).count());
    }

    @Test
    public void bindPhoneActivityRegistersByPhoneAndFindsThePassword() throws Exception {
        initWithLoginListener();
        BindPhoneActivity a = open(BindPhoneActivity.class, null);
        click(a, R.id.x_login_register_jump);
        // The phone registration logs in and finishes the first screen; a second screen then runs
        // the find-password steps.
        registerPhone(a);
        BindPhoneActivity again = open(BindPhoneActivity.class, null);
        findPassword(again);
        // The close control finishes the screen.
        click(again, R.id.x_close_login);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Init, then XPlatform.login to hand the SDK the game's listener (the page it opens is left aside). */
    void initWithLoginListener() {
        initSdk();
        XPlatform.getInstance().login(loginListener());
    }

    /** The screen as a game starts it, with the one boolean extra given; storage permission granted. */
    <T extends Activity> T open(Class<T> type, String extra) {
        // Storage permission is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(game, type);
        if (extra != null) {
            // The extra, when given, is put as boolean true; null starts the screen without one.
            intent.putExtra(extra, true);
        }
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An account with this phone, made at the backend as a one-click login would. */
    String phoneUser(String phone) throws Exception {
        // The backend's one-click endpoint creates the account when it is given verifyData in the
        // form "oneclick:" plus the number.
        post("/user/loginWithPhoneOneClick", "verifyData=oneclick:" + phone);
        return backend.findUser(phone).id;
    }

    /** Clicks a send-code control: the countdown starts on it and the backend gets the SMS. */
    String sendCode(Activity a, int send, String phone) {
        click(a, send);
        TextView view = a.findViewById(send);
        // The control is disabled right after the click, and its text then shows x_left_secs
        // formatted with some number of seconds from 1 to 59.
        assertFalse(view.isEnabled());
        String left = a.getString(R.string.x_left_secs);
        await("countdown", () -> IntStream.range(1, 60).anyMatch(n -> String.format(left, n).equals(view.getText().toString())));
        // The code is read from the backend once it has recorded sending one.
        await("sms", () -> backend.getSmsCode(phone) != null);
        return backend.getSmsCode(phone);
    }

    String registerUser(Activity a, String name) {
        // Every user made here gets the password secret1; success is the bind panel showing, and
        // the id comes from the backend by name.
        type(a, R.id.x_register_name, name);
        type(a, R.id.x_register_pwd, "secret1");
        click(a, R.id.x_register_user_go);
        await("bind panel", () -> "x_bindphone_view".equals(panel(a)));
        return backend.findUser(name).id;
    }

    void registerPhone(Activity a) {
        type(a, R.id.x_register_phone_number, PHONE);
        // The code is requested on the registration panel itself and typed back with the password.
        type(a, R.id.x_register_phone_code, sendCode(a, R.id.x_register_phone_send, PHONE));
        type(a, R.id.x_register_phone_pwd, "secret1");
        click(a, R.id.x_register_phone_go);
        await("phone account", () -> backend.findUser(PHONE) != null);
        // Phone registration logs in at once, with the backend's id for the new account.
        awaitCall("login " + backend.findUser(PHONE).id);
        assertEquals("secret1", backend.findUser(PHONE).password);
        assertTrue(a.isFinishing());
    }

    /** An unknown phone leads to phone registration; the known one gets a new password. */
    void findPassword(Activity a) throws Exception {
        click(a, R.id.x_login_findpwd_jump);
        click(a, R.id.x_findpwd_phonefind);
        assertEquals("x_findpwd_phone_viewone", panel(a));
        // A number with no account: verification fails with its tip, and the screen moves to phone
        // registration.
        type(a, R.id.x_findpwd_phone_num, "13900000000");
        click(a, R.id.x_findpwd_phoneone_go);
        await("verify fail", () -> a.getString(R.string.x_verify_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x_register_phone_view", panel(a));

        // Back to the login panel, then into phone find-password again, this time with the known
        // number.
        click(a, R.id.x_registerphone_back);
        click(a, R.id.x_login_findpwd_jump);
        click(a, R.id.x_findpwd_phonefind);
        type(a, R.id.x_findpwd_phone_num, PHONE);
        click(a, R.id.x_findpwd_phoneone_go);
        // The second step needs the SMS code sent to that phone; the new password is stored and
        // the screen returns to the login panel with the reset tip.
        await("step two", () -> "x_findpwd_phone_viewtwo".equals(panel(a)));
        await("sms", () -> backend.getSmsCode(PHONE) != null);
        type(a, R.id.x_findpwd_phone_code, backend.getSmsCode(PHONE));
        type(a, R.id.x_findpwd_phone_pwd, "newpass9");
        click(a, R.id.x_findpwd_phonetwo_go);
        await("login panel", () -> "x_login_view".equals(panel(a)));
        assertEquals(a.getString(R.string.x_resetpwd_suc), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", backend.findUser(PHONE).password);
    }

    /** Brings the running countdown of key to its last second, so that it ends now instead of in a minute. */
    static void endCountdown(String key) throws Exception {
        // Reaches GlobalTimer's private task map by reflection; a countdown must be running under
        // key, or get returns null and the assignment throws.
        java.lang.reflect.Field f = GlobalTimer.class.getDeclaredField("tasks");
        f.setAccessible(true);
        ((java.util.Map<String, GlobalTimer.TDelayTask>) f.get(GlobalTimer.getInstance())).get(key).leftSecs = 1;
    }

    /** The name of the one panel that shows. */
    static String panel(Activity a) {
        // Walks every listed panel and keeps the resource name of the visible one; a second
        // visible panel fails the test, and none gives null.
        String shown = null;
        for (int id : PANELS) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                assertNull("two panels show", shown);
                shown = a.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Idling the main looper runs what the click posted, so the next assertion sees its
        // effect.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String string(Activity a, String name) {
        // Looks a string resource up by its name in the activity's package, so the table of
        // refusals can name its tips as text.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }
}
