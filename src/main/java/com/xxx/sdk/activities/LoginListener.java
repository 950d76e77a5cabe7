package com.xxx.sdk.activities;

import com.xxx.sdk.listener.ILoginListener;

class LoginListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String password;

    LoginListener(BindPhoneActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    public void onFailed(final int statusCode, final String msg) {
        this.activity.runOnUiThread(new LoginFailTask(this, msg, statusCode));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        this.activity.runOnUiThread(new LoginSuccessTask(this, loginId, loginName, loginToken, tokenInvalidTimeSecs));
    }
}
