/*
 * Reports a failed username login on the UI thread: hides progress, toasts the server's msg as
 * given and passes the status code and message to SdkManager's login-failure callback, leaving the
 * activity open.
 */
package com.xxx.sdk.activities;

import android.widget.Toast;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.service.SdkManager;

class LoginFailTask implements Runnable {
    final LoginListener listener;
    final String msg;
    final int statusCode;

    LoginFailTask(LoginListener listener, String msg, int statusCode) {
        this.listener = listener;
        this.msg = msg;
        this.statusCode = statusCode;
    }

    public void run() {
        Log.d("XSDK", "login failed");
        SdkManager.getInstance().hideProgress();
        Toast.makeText(this.listener.activity, this.msg, Toast.LENGTH_SHORT).show();
        SdkManager.getInstance().loginFailCallBack(this.statusCode, this.msg);
    }
}
