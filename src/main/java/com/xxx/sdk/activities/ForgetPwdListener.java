/*
 * Receives the result of a password reset and posts a fail or success task to the UI thread of the
 * screen that started it. BindPhoneActivity callers supply string resource names, LoginActivity
 * callers supply failMessage and successMessage, and the fields for the other screen stay null.
 * Both callbacks test loginActivity first, so the BindPhoneActivity tasks run only when it is
 * null.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class ForgetPwdListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String failStringResID;
    final String successStringResID;
    final LoginActivity loginActivity;
    final String failMessage;
    final String successMessage;

    /**
     * Takes fail before success, the reverse of doForgetPwd's parameter order; doForgetPwd passes
     * them in this order.
     */
    ForgetPwdListener(BindPhoneActivity activity, String failStringResID, String successStringResID) {
        this.activity = activity;
        this.failStringResID = failStringResID;
        this.successStringResID = successStringResID;
        this.loginActivity = null;
        this.failMessage = null;
        this.successMessage = null;
    }

    ForgetPwdListener(LoginActivity activity, String failMessage, String successMessage) {
        this.activity = null;
        this.failStringResID = null;
        this.successStringResID = null;
        this.loginActivity = activity;
        this.failMessage = failMessage;
        this.successMessage = successMessage;
    }

    public void onFailed(int statusCode, final String msg) {
        Log.d("XSDK", "phone register fail:code=" + statusCode);
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new ForgetPwdFailRunnable(this));
            return;
        }
        this.activity.runOnUiThread(new ForgetPwdFailTask(this));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        Log.d("XSDK", "phone find pwd success");
        if (this.loginActivity != null) {
            this.loginActivity.runOnUiThread(new ForgetPwdSuccessRunnable(this));
            return;
        }
        this.activity.runOnUiThread(new ForgetPwdSuccessTask(this));
    }
}
