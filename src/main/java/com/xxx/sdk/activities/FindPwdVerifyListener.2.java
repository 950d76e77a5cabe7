package com.xxx.sdk.activities;

import android.widget.Button;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ISDKListener;

class FindPwdVerifyListener implements ISDKListener {
    final LoginActivity activity;
    final Button verifyButton;

    FindPwdVerifyListener(LoginActivity activity, Button verifyButton) {
        this.activity = activity;
        this.verifyButton = verifyButton;
    }

    @Override
    public void onFailed(final int flag) {
        Log.d("XSDK","phone verify fail:code=" + flag);
        activity.runOnUiThread(new FindPwdVerifyFailRunnable(this));
    }

    @Override
    public void onSuccess() {
        Log.d("XSDK","phone verify success");
        activity.runOnUiThread(new FindPwdVerifySuccessRunnable(this));
    }
};
