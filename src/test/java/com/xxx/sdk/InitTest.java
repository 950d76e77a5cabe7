/*
 * Robolectric tests of SDK initialisation through XPlatform, relying on the base class for the
 * game activity, the backend whose values and request records the tests set and read, and the
 * calls list of reported callback strings. They cover the privacy page holding init back and
 * keeping consent, backend config shaping the channels and pay platforms, the update dialog's
 * cancel, confirm and forced modes, the offline failure, and recovery after a refused init. Most
 * checks wait with awaitCall or await, since init reports back from other threads.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.activities.PrivacyAgreementActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.utils.PrivacyAgreementUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class InitTest extends SdkTestCase {

    @Test
    public void privacyPageAgreedResumesInitAndIsKept() throws Exception {
        // With the last argument true, init starts the privacy page first and reports nothing
        // until the user answers.
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), true);
        PrivacyAgreementActivity page = startedActivity(PrivacyAgreementActivity.class);
        assertTrue(calls.isEmpty());

        // Accepting through JsCallInterface.beSure resumes init: agreement is reported first, then
        // init success, the page finishes and consent is stored.
        page.new JsCallInterface().beSure();
        awaitCall("init success");
        assertEquals(List.of("privacy agreed", "init success"), calls);
        assertTrue(page.isFinishing());
        assertTrue(PrivacyAgreementUtils.isPrivacyAgreementAllow(game));

        // After a restart the stored consent lets init succeed without starting the privacy page
        // again.
        restart();
        calls.clear();
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), true);
        awaitCall("init success");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void privacyPageRefusedStopsInit() throws Exception {
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), true);
        startedActivity(PrivacyAgreementActivity.class).new JsCallInterface().refuseAndExit();
        await("refusal", () -> calls.contains("privacy refused"));
        // The sleep and the main-looper idle give any late callback time to arrive, so the
        // exact-list check shows that init reports neither success nor failure after a refusal.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("privacy refused"), calls);
        assertFalse(PrivacyAgreementUtils.isPrivacyAgreementAllow(game));
    }

    @Test
    public void goodInitAppliesTheBackendConfigAndReportsTheDevice() {
        // "PHONE#GUEST" comes back as the keys GUEST then PHONE, not in the order sent.
        backend.set("config.initChannels", "PHONE#GUEST");
        // googlePayOpenState 0 keeps GOOGLE out of the open pay platforms while ALIPAY and WEIXIN
        // stay open.
        backend.set("config.googlePayOpenState", "0");
        initSdk();
        assertEquals(List.of("privacy agreed", "init success"), calls);
        assertEquals(game.getPackageName(), backend.getRecords("/v2/user/init").get(0).get("packageName"));
        assertArrayEquals(new String[] {"GUEST", "PHONE"}, ChannelManager.getInstance().getChannelKeys());
        List<String> platforms = List.of(PayManager.getInstance().getOpenPlatformKeys());
        assertTrue(platforms.toString(), platforms.contains("ALIPAY") && platforms.contains("WEIXIN"));
        assertFalse(platforms.contains("GOOGLE"));
        // The device report arrives after init success, so it is awaited instead of checked at
        // once.
        await("device report", () -> !backend.getRecords("/user/updateDevice").isEmpty());
    }

    @Test
    public void updateDialogShowsBothVersionsAndCancelResumesTheLogin() {
        backend.set("checkUpdate", "1");
        backend.set("versionCode", "99");
        backend.set("versionName", "9.9");
        backend.set("downloadUrl", "http://127.0.0.1/new.apk");
        // Login is requested before init finishes; the update dialog holds it back, so no activity
        // starts while the dialog is up.
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), false);
        XPlatform.getInstance().login(loginListener());
        awaitCall("init success");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected text puts the new version name 9.9 and the current 1.0 into x_check_update.
        String text = game.getString(R.string.x_check_update, "9.9", "1.0");
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains(text));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Cancelling lets the held-back login go on, which opens UserCenterActivity.
        dialog.findViewById(R.id.x_confirm_cancel).performClick();
        await("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        startedActivity(UserCenterActivity.class);
    }

    @Test
    public void updateConfirmOpensTheDownloadAndAForcedUpdateHasNoCancel() {
        backend.set("checkUpdate", "1");
        backend.set("versionCode", "99");
        backend.set("forceUpdate", "1");
        backend.set("downloadUrl", "http://127.0.0.1/new.apk");
        initSdk();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // forceUpdate 1 hides the Cancel button of the confirm layout.
        assertEquals(View.GONE, dialog.findViewById(R.id.x_confirm_cancel).getVisibility());
        dialog.findViewById(R.id.x_confirm_ok).performClick();
        // The ACTION_VIEW intent may be started from the application or from the game activity, so
        // both are checked.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (browser == null) {
            browser = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/new.apk", browser.getDataString());
    }

    @Test
    public void noNetworkFailsInitWithAToast() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED active network makes init fail with code 4 and a no-network toast before
        // it returns, without any awaiting.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), false);
        assertEquals(List.of("init failed 4"), calls);
        assertEquals(game.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedInitFailsAndTheNextLoginRunsInitAgain() {
        XConfig game10001 = config();
        // A backend appId that differs from the config's makes init fail with code 4.
        backend.set("appId", "another-game");
        XPlatform.getInstance().init(game, game10001, initListener(), logoutListener(), false);
        awaitCall("init failed 4");

        // With the appId matching again, login alone runs init once more, and this time it
        // succeeds.
        backend.set("appId", game10001.getAppId());
        XPlatform.getInstance().login(loginListener());
        awaitCall("init success");

        // a login made while init runs hears of a failed init by its own code, not a cancel's
        backend.set("appId", "another-game");
        XPlatform.getInstance().init(game, game10001, initListener(), logoutListener(), false);
        XPlatform.getInstance().login(loginListener());
        awaitCall("login failed 9");
    }

    /**
     * Collects the text of every TextView under root, depth first, so the dialog message is found
     * however deeply the layout nests it.
     */
    private static List<String> textsOf(View root) {
        java.util.ArrayList<String> texts = new java.util.ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
