/*
 * Base class that runs the SDK under Robolectric. Before each test it resets the SDK's static
 * state, starts the backend on the port of BASE_URL from x_params, and creates a plain game
 * activity; after each test it stops the backend and resets again. Subclasses drive XPlatform
 * through the listeners defined here, which write every callback into calls as text. They wait
 * with await, which keeps running the main looper while background requests finish.
 * startedActivity turns the intents the SDK fires into built activities, and post sends requests
 * to the backend directly.
 */
package com.xxx.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.InitSDKListener;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.utils.GlobalTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import org.json.JSONObject;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.net.HttpURLConnection;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/**
 * Runs the SDK as a game embeds it: a fresh SDK (its singletons dropped, as at a new start), the
 * stand-in backend at the address res/raw/x_params names, and a plain game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Classes whose static fields restart clears; state in any class not listed here survives from
     * one test into the next.
     */
    private static final String[] SINGLETONS = {
            "com.xxx.sdk.XPlatform", "com.xxx.sdk.service.SdkManager", "com.xxx.sdk.service.DataManager",
            "com.xxx.sdk.service.ChannelManager", "com.xxx.sdk.service.LoginManager",
            "com.xxx.sdk.service.PayManager", "com.xxx.sdk.service.RealNameManager",
            "com.xxx.sdk.service.FloatWindowService", "com.xxx.sdk.pay.PayPlugin",
            "com.xxx.sdk.realname.URNRule", "com.xxx.sdk.utils.GlobalTimer",
            "com.xxx.sdk.utils.GlobalRequestFactory", "com.xxx.sdk.core.utils.StoreUtils",
            "com.xxx.sdk.core.utils.ResourceUtils", "com.xxx.sdk.core.http.HttpClient",
            "com.xxx.sdk.service.channel.WeiXinChannel", "com.mobile.auth.gatewayauth.PhoneNumberAuthHelper"};

    protected StandInBackend backend;
    protected Activity game;
    /** Every callback the game got, in order, as text. */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Clears whatever an earlier failed test may have left behind before the new backend
        // starts.
        restart();
        Properties settings = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(com.xxx.sdk.demo.R.raw.x_params)) {
            Properties params = new Properties();
            params.load(in);
            // Only the port is taken, so the backend listens where the SDK's configured base URL
            // points.
            settings.setProperty("port", "" + URI.create(params.getProperty("BASE_URL")).getPort());
        }
        backend = StandInBackend.start(settings);
        // FileProvider keeps its roots across tests, and each test has storage directories of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // the unknown-sources grant is kept across tests too
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // setup runs create, start and resume, leaving the game activity in the foreground for the
        // SDK to start screens from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopSdk() throws Exception {
        backend.stop();
        // Resetting after the backend stops keeps the SDK's timers from running into the next
        // test.
        restart();
    }

    /** Drops every SDK singleton, as a new start of the game does; saved preferences stay. */
    protected static void restart() throws Exception {
        try {
            // Timers are stopped before their holders are cleared, or their tasks would keep
            // running; failures are ignored because there may be nothing to stop.
            GlobalTimer.getInstance().destroy();
            URNRule.getInstance().stopLocalTime();
        } catch (Exception ignored) {
        }
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field f : type.getDeclaredFields()) {
                // Only static, non-final object fields are cleared: final fields cannot be set,
                // and primitives cannot hold null.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main looper, and the 20 ms sleep lets background
            // threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Ten seconds without the condition ends the test with the waited-for item named.
        fail("timed out waiting for " + what);
    }

    protected void awaitCall(String call) {
        // The current calls go into the failure text, to show what arrived instead.
        await(call + " in " + calls, () -> calls.contains(call));
    }

    protected XConfig config() {
        // The backend's own app id and key are used, so the SDK's requests match the game the
        // backend knows.
        return new XConfig(backend.get("appId"), backend.get("appKey"), "PHONE#WECHAT#GUEST#ALI",
                XConfig.ORIENTATION_PORTRAIT);
    }

    protected InitSDKListener initListener() {
        return new InitSDKListener() {
            @Override public void onSuccess() { calls.add("init success"); }
            @Override public void onFailed(int code) { calls.add("init failed " + code); }
            @Override public void privacyAgreeSuccess() { calls.add("privacy agreed"); }
            @Override public void privacyAgreeFail() { calls.add("privacy refused"); }
        };
    }

    protected ILogoutListener logoutListener() {
        return () -> calls.add("logout");
    }

    protected ISDKLoginListener loginListener() {
        return new ISDKLoginListener() {
            @Override public void onSuccess(String id, String name, String token) { calls.add("login " + id); }
            @Override public void onFailed(int code, String msg) { calls.add("login failed " + code); }
        };
    }

    /** XPlatform.init without the privacy step, waiting for the backend's answer. */
    protected void initSdk() {
        XPlatform.getInstance().init(game, config(), initListener(), logoutListener(), false);
        awaitCall("init success");
    }

    /** The next activity the SDK started, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            // The SDK may start activities from the game or from the application context, so both
            // are checked; each read consumes the intent.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A missing intent or one for another class fails the test, naming what was started
        // instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A form POST straight to the backend, as another device would send it. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a rejected request fails the test
        // rather than returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
