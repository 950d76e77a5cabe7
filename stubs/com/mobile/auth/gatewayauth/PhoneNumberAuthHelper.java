// Plain stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth, Aliyun number
// auth), outside code no registry serves. Only what AliOneClickChannel calls.
// It shows no auth page. getLoginToken answers from the device's own line-1 number, through the
// listener, on the main Looper: no number gives onTokenFailed ("600011"); a number gives
// onTokenSuccess "600001" (page shown) and then onTokenSuccess "600000" with the token
// "oneclick:" + number.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper for the whole process; each call replaces its listener (null is allowed).
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** No secret to check in the stand-in. */
    public void setAuthSDKInfo(String secret) {
    }

    /** The stand-in reports nothing here; getLoginToken gives the answer. */
    public void checkEnvAvailable() {
    }

    public void getLoginToken(Context context, int timeout) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            number = null;
        }

        if (TextUtils.isEmpty(number)) {
            post(false, ret("600011", "no phone number", null));
        } else {
            post(true, ret("600001", "auth page shown", null));
            post(true, ret("600000", "token ready", "oneclick:" + number));
        }
    }

    /**
     * Delivers one answer on the main Looper, to whichever listener is set when it runs.
     */
    private void post(final boolean success, final String ret) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = listener;
                if (l == null) {
                    return;
                }
                if (success) {
                    l.onTokenSuccess(ret);
                } else {
                    l.onTokenFailed(ret);
                }
            }
        });
    }

    private static String ret(String code, String msg, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    // The stand-in shows no auth page, so the page settings below have nothing to act on.

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
