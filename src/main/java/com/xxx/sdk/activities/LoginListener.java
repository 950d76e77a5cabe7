/*
 * Receives username-login results and hands them, with the password the caller typed, to UI-thread
 * tasks of the screen that started the login. The BindPhoneActivity constructor leaves
 * loginActivity null and the LoginActivity one leaves activity null; both callbacks check
 * loginActivity first. The password is kept so the success path can save it with the returned id
 * and token.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.listener.ILoginListener;

class LoginListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String password;
    final LoginActivity loginActivity;

    LoginListener(BindPhoneActivity activity, String password) {
        this.activity = activity;
        this.password = password;
        this.loginActivity = null;
    }

    LoginListener(LoginActivity activity, String password) {
        this.activity = null;
        this.loginActivity = activity;
        this.password = password;
    }

    public void onFailed(final int statusCode, final String msg) {
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new LoginFailRunnable(this, statusCode, msg));
            return;
        }
        this.activity.runOnUiThread(new LoginFailTask(this, msg, statusCode));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new LoginSuccessRunnable(this, loginId, loginName, loginToken, tokenInvalidTimeSecs));
            return;
        }
        this.activity.runOnUiThread(new LoginSuccessTask(this, loginId, loginName, loginToken, tokenInvalidTimeSecs));
    }
}
