/*
 * Receives the result of a username registration and moves it to the UI thread. Failures become
 * RegisterFailRunnable with the server message; successes become RegisterSuccessRunnable. The
 * typed password is kept here because the success callback does not return one.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class RegisterListener implements ILoginListener {

    final LoginActivity activity;
    final String password;

    RegisterListener(LoginActivity activity, String password) {this.activity = activity;this.password = password;}

    @Override
    public void onFailed(final int statusCode, final String message) {
        Log.d("XSDK","username register failed code=" + statusCode);
        activity.runOnUiThread(new RegisterFailRunnable(this,message));
    }

    @Override
    public void onSuccess(final String uid, final String name, final String token, final long expiredTime) {
        Log.d("XSDK","username register success");
        activity.runOnUiThread(new RegisterSuccessRunnable(this,uid,name,token,expiredTime));

    }
}
