/*
 * Reports a failed username/password login on the UI thread. It logs an analytics event whose name
 * depends on getCloseForceBindMode, hides progress, toasts the server message, and passes the code
 * and message to SdkManager.loginFailCallBack. The activity stays open.
 */
package com.xxx.sdk.activities;

import android.widget.Toast;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.service.SdkManager;

class LoginFailRunnable implements Runnable{
    final int statusCode;
    final String message;
    final LoginListener listener;

    LoginFailRunnable(LoginListener listener,final int statusCode, final String message) {

        this.listener=listener;
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public void run() {
        Log.d("XSDK","login failed");

        SdkManager instance = SdkManager.getInstance();
        // Failures are counted under separate event names for each bind mode. The detail text
        // joins the code and message, e.g. "guest login fail,code:500, message:timeout".
        String eventName = instance.getSdkConfig().getCloseForceBindMode() ? "guest_slient_register_login_fail" : "guest_login_fail";
        instance.logReport(eventName,
                "guest login fail,code:" + statusCode + ", message:" + message);
        SdkManager.getInstance().hideProgress();
        Toast.makeText(listener.loginActivity, message, Toast.LENGTH_SHORT).show();
        SdkManager.getInstance().loginFailCallBack(statusCode, message);
    }
}
