package com.xxx.sdk.activities;

import android.widget.Button;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ISDKListener;

class FindPwdVerifyListener implements ISDKListener {
    final BindPhoneActivity activity;
    final Button button;

    FindPwdVerifyListener(BindPhoneActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    public void onFailed(int statusCode) {
        Log.d("XSDK", "phone verify fail:code=" + statusCode);
        this.activity.runOnUiThread(new FindPwdVerifyFailTask(this));
    }

    public void onSuccess() {
        Log.d("XSDK", "phone verify success");
        this.activity.runOnUiThread(new FindPwdVerifySuccessTask(this));
    }
}
