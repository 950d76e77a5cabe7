package com.xxx.sdk.activities;

import com.xxx.sdk.listener.ILoginListener;

class LoginListener implements ILoginListener {
    final LoginActivity activity;
    final String password;

    LoginListener(LoginActivity activity, String password) {this.activity = activity;this.password = password;}

    @Override
    public void onFailed(final int flag, final String message) {
        activity.runOnUiThread(new LoginFailRunnable(this,flag,message));
    }

    @Override
    public void onSuccess(final String uid, final String acid, final String token, final long expiredTime) {
        activity.runOnUiThread(new LoginSuccessRunnable(this,uid,acid,token,expiredTime));
    }
};
