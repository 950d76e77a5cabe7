/*
 * Receives the result of the find-password phone check and forwards it to the UI thread of the
 * screen that asked. The two constructors fill separate field pairs: activity and button for
 * BindPhoneActivity, loginActivity and verifyButton for LoginActivity, with the other pair left
 * null.
 */
package com.xxx.sdk.activities;

import android.widget.Button;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ISDKListener;

class FindPwdVerifyListener implements ISDKListener {
    final BindPhoneActivity activity;
    final Button button;
    final LoginActivity loginActivity;
    final Button verifyButton;

    FindPwdVerifyListener(BindPhoneActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
        this.loginActivity = null;
        this.verifyButton = null;
    }

    FindPwdVerifyListener(LoginActivity activity, Button verifyButton) {
        this.activity = null;
        this.button = null;
        this.loginActivity = activity;
        this.verifyButton = verifyButton;
    }

    public void onFailed(int statusCode) {
        Log.d("XSDK", "phone verify fail:code=" + statusCode);
        // loginActivity is tested first in both callbacks; the BindPhoneActivity branch is taken
        // only when it is null, so FindPwdVerifyFailTask and FindPwdVerifySuccessTask always see
        // activity and button set.
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new FindPwdVerifyFailRunnable(this));
            return;
        }
        this.activity.runOnUiThread(new FindPwdVerifyFailTask(this));
    }

    public void onSuccess() {
        Log.d("XSDK", "phone verify success");
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new FindPwdVerifySuccessRunnable(this));
            return;
        }
        this.activity.runOnUiThread(new FindPwdVerifySuccessTask(this));
    }
}
