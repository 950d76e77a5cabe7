package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class ForgetPwdListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String failStringResID;
    final String successStringResID;

    ForgetPwdListener(BindPhoneActivity activity, String failStringResID, String successStringResID) {
        this.activity = activity;
        this.failStringResID = failStringResID;
        this.successStringResID = successStringResID;
    }

    public void onFailed(int statusCode, final String msg) {
        Log.d("XSDK", "phone register fail:code=" + statusCode);
        this.activity.runOnUiThread(new ForgetPwdFailTask(this));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        Log.d("XSDK", "phone find pwd success");
        this.activity.runOnUiThread(new ForgetPwdSuccessTask(this));
    }
}
