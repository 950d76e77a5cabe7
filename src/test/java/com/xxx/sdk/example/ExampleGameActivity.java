/*
 * Shows how a game activity embeds the SDK: onCreate builds an XConfig and calls XPlatform.init.
 * Login is requested only from the init success callback, so it never starts before init has
 * succeeded. Pause, resume, results, permissions and destroy are each passed to XPlatform after
 * the framework's own handling, and every callback is printed.
 */
package com.xxx.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.XPlatform;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.InitSDKListener;

/**
 * The game's part, as a game embeds the SDK: init in onCreate, login once init succeeds, the
 * lifecycle forwarded to XPlatform, and every callback printed.
 */
public class ExampleGameActivity extends Activity {
    /** The stand-in backend's game (stubs/server/backend/backend.properties). */
    static final String APP_ID = "10001";
    static final String APP_KEY = "0123456789abcdef0123456789abcdef";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument names four channels joined by "#", and the layout is portrait.
        XConfig config = new XConfig(APP_ID, APP_KEY, "PHONE#WECHAT#GUEST#ALI", XConfig.ORIENTATION_PORTRAIT);
        XPlatform.getInstance().init(this, config, new InitSDKListener() {
            @Override
            public void onSuccess() {
                print("init onSuccess");
                // Login is requested inside onSuccess so that it waits for init; its results are
                // only printed.
                XPlatform.getInstance().login(new ISDKLoginListener() {
                    @Override
                    public void onSuccess(String id, String name, String token) {
                        print("login onSuccess id=" + id + " name=" + name);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        print("login onFailed code=" + code + " msg=" + msg);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                print("init onFailed code=" + code);
            }

            @Override
            public void privacyAgreeSuccess() {
                print("init privacyAgreeSuccess");
            }

            @Override
            public void privacyAgreeFail() {
                print("init privacyAgreeFail");
            }
        }, new ILogoutListener() {
            @Override
            public void onLogout() {
                print("logout onLogout");
            }
        }, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK follows the activity's pause and resume through these forwards.
        XPlatform.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XPlatform.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the SDK started for this activity, such as the install-permission
        // settings, reach the SDK only through this call.
        XPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK with this activity so that it can act on its own
        // requests.
        XPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK together with the activity; this also removes the float window.
        XPlatform.getInstance().destroy();
    }

    /**
     * Prefixes each line so that the example's output is easy to find.
     */
    static void print(String line) {
        System.out.println("[example game] " + line);
    }
}
