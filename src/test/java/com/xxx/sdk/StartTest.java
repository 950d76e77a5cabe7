/*
 * Checks under Robolectric that the test application is an XApplication and that XPlatform.init
 * rejects bad arguments. A null config gives one onFailed(4) on the listener, and a null init
 * listener gives the init-parameter error toast.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.InitSDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsInXApplicationAndRefusesBadInitArguments() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XApplication);
        // A plain Activity, built through its full lifecycle, acts as the game's activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> calls = new ArrayList<>();
        InitSDKListener listener = new InitSDKListener() {
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onFailed(int code) { calls.add("failed " + code); }
            @Override public void privacyAgreeSuccess() { calls.add("agree"); }
            @Override public void privacyAgreeFail() { calls.add("refuse"); }
        };
        ILogoutListener logout = () -> { };
        XPlatform.getInstance().init(game, null, listener, logout, false);
        // Exactly one callback must arrive: failure with code 4, and no success or privacy
        // callback.
        assertEquals(List.of("failed 4"), calls);

        // With no listener to call back, this failure can show only as a toast.
        XPlatform.getInstance().init(game, new XConfig("1", "k", "PHONE", XConfig.ORIENTATION_PORTRAIT), null, logout, false);
        assertEquals(game.getString(com.xxx.sdk.demo.R.string.x_init_param_error), ShadowToast.getTextOfLatestToast());
    }
}
