/*
 * Receives the result of a phone registration and moves it to the UI thread. Failures post
 * RegisterPhoneFailRunnable with the server message; successes post RegisterPhoneSuccessRunnable
 * with the returned id, name, token and expiry. successMessage is the resource key shown on
 * success.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class RegisterPhoneListener implements ILoginListener {
    final LoginActivity activity;
    final String successMessage;

    RegisterPhoneListener(LoginActivity activity, String successMessage) {this.activity = activity;this.successMessage = successMessage;}

    @Override
    public void onFailed(final int statusCode, final String msg) {
        Log.d("XSDK","phone register fail:code=" + statusCode);
        activity.runOnUiThread(new RegisterPhoneFailRunnable(this,msg));
    }

    @Override
    public void onSuccess(final String uid, final String name, final String token, final long expiredTime) {
        Log.d("XSDK","phone register success");
        activity.runOnUiThread(new RegisterPhoneSuccessRunnable(this,uid,name,token,expiredTime));
    }
}
