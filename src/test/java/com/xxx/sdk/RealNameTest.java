/*
 * Tests XPlatform's real-name flow: the LoginActivity panel where a name and ID number are typed,
 * the forced mode that hides the close button, login that forces the panel, and
 * queryRealNameState. idNo builds valid and invalid ID numbers from a birth date, and age computes
 * the age the SDK should report. Outcomes are therefore compared as "real name true <age>" strings
 * in calls. Panel helpers come from NativeScreensTest, and guestLogin reaches a logged-in user
 * without typing.
 */
package com.xxx.sdk;

import static com.xxx.sdk.NativeScreensTest.click;
import static com.xxx.sdk.NativeScreensTest.panel;
import static com.xxx.sdk.NativeScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.listener.ISDKRealNameListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public class RealNameTest extends SdkTestCase {
    static final LocalDate ADULT = LocalDate.of(1990, 5, 20);
    /**
     * MINOR is 12 years and a month before today, so age(MINOR) is always 12.
     */
    static final LocalDate MINOR = LocalDate.now().minusYears(12).minusMonths(1);

    /** An 18-digit ID number of this birth date with its GB 11643 check digit. */
    static String idNo(LocalDate birth) {
        // Worked example for ADULT: "110101" + "19900520" + "123" gives a weighted sum of 177, and
        // 177 mod 11 = 1 picks the check char '0'.
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * weights[i];
        }
        return s + "10X98765432".charAt(sum % 11);
    }

    static int age(LocalDate birth) {
        // Counts whole years only, so a birthday not yet reached this year counts one year less.
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private ISDKRealNameListener realNameListener() {
        return new ISDKRealNameListener() {
            @Override public void onSuccess(boolean ok, int age) { calls.add("real name " + ok + " " + age); }
            @Override public void onFailed() { calls.add("real name failed"); }
        };
    }

    /**
     * The silent LoginActivity that guestLogin ran, kept so a test can watch it switch panels
     * later.
     */
    private LoginActivity silent;

    /** The guest login of a game with forced binding closed: LoginActivity in silent mode. */
    private String guestLogin() {
        initSdk();
        XPlatform.getInstance().login(loginListener());
        silent = startedActivity(LoginActivity.class);
        await("guest login", () -> calls.stream().anyMatch(c -> c.startsWith("login ")));
        // The uid is the text after the six characters of "login " in the first login callback.
        return calls.stream().filter(c -> c.startsWith("login ")).findFirst().get().substring(6);
    }

    @Test
    public void startRealNameVerifiesTheIdAndTheStateKeepsTheAge() {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("config.isCloseForceBindMode", "true");
        backend.set("nightHours", "0-0");
        String uid = guestLogin();

        XPlatform.getInstance().startRealName(game, true, realNameListener());
        LoginActivity forced = startedActivity(LoginActivity.class);
        assertEquals("x_realname_auth", panel(forced));
        assertEquals(View.GONE, forced.findViewById(R.id.x_realname_close).getVisibility());
        // The valid number with its check char changed; for ADULT that char is '0', so it becomes
        // '1'.
        String refused = idNo(ADULT).substring(0, 17) + (idNo(ADULT).endsWith("0") ? "1" : "0");
        type(forced, R.id.x_realname_name, "Li Lei");
        type(forced, R.id.x_realname_identify, refused);
        click(forced, R.id.x_realname_go);
        // A refused number fails the listener, shows the toast and closes the panel.
        awaitCall("real name failed");
        assertEquals(forced.getString(R.string.x_realname_auth_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(forced.isFinishing());

        XPlatform.getInstance().startRealName(game, false, realNameListener());
        LoginActivity a = startedActivity(LoginActivity.class);
        assertEquals("x_realname_auth", panel(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.x_realname_close).getVisibility());
        type(a, R.id.x_realname_name, "Li Lei");
        type(a, R.id.x_realname_identify, idNo(ADULT));
        click(a, R.id.x_realname_go);
        // Success reports the age taken from the ID number's birth date.
        awaitCall("real name true " + age(ADULT));
        assertTrue(a.isFinishing());
        assertEquals("Li Lei", backend.findUser(uid).realName);

        calls.clear();
        XPlatform.getInstance().queryRealNameState(game, realNameListener());
        // queryRealNameState answers at once from the saved state, with no wait for the backend.
        assertEquals("real name true " + age(ADULT), calls.get(0));
    }

    @Test
    public void loginForcedToRealNameOpensThePanelForAnUnverifiedUser() throws Exception {
        backend.set("config.realNameCheckEnabled", "true");
        backend.set("config.realNameForceOnLogin", "true");
        backend.set("config.isCloseForceBindMode", "true");
        backend.set("nightHours", "0-0");
        String uid = guestLogin();
        // With the force option the silent activity switches to the panel after login, and the
        // game still hears exactly one login.
        await("real-name panel after the guest login", () -> "x_realname_auth".equals(panel(silent)));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("login ")).count());

        // restart drops the singletons but keeps preferences, so the saved token logs the same
        // guest back in.
        restart();
        calls.clear();
        initSdk();
        XPlatform.getInstance().login(loginListener());
        await("saved-token login", () -> shadowOf(game).peekNextStartedActivity() != null);
        LoginActivity a = startedActivity(LoginActivity.class);
        assertEquals("x_realname_auth", panel(a));
        // When forced at login, the panel offers no close button.
        assertEquals(View.GONE, a.findViewById(R.id.x_realname_close).getVisibility());
        type(a, R.id.x_realname_name, "Han Meimei");
        type(a, R.id.x_realname_identify, idNo(MINOR));
        click(a, R.id.x_realname_go);
        await("real name", a::isFinishing);
        XPlatform.getInstance().queryRealNameState(game, realNameListener());
        assertEquals("real name true " + age(MINOR), calls.get(calls.size() - 1));
        // The name lands on the guest's uid, so the saved-token login reused that account.
        assertEquals("Han Meimei", backend.findUser(uid).realName);
    }
}
