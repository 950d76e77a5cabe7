package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class ForgetPwdListener implements ILoginListener {
    final LoginActivity activity;
    final String failMessage;
    final String successMessage;

    ForgetPwdListener(LoginActivity activity, String failMessage, String successMessage) {
        this.activity = activity;
        this.failMessage = failMessage;
        this.successMessage = successMessage;
    }

    @Override
    public void onFailed(final int flag, final String message) {
        Log.d("XSDK","phone register fail:code=" + flag);
        activity.runOnUiThread(new ForgetPwdFailRunnable(this));
    }

    @Override
    public void onSuccess(final String uid, final String acid, final String token, final long expiredTime) {
        Log.d("XSDK","phone find pwd success");
        activity.runOnUiThread(new ForgetPwdSuccessRunnable(this));
    }
};
