/*
 * Receives username-registration results and posts a task to the BindPhoneActivity UI thread,
 * keeping the typed password so the success task can save it. The status code is only logged.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class UsernameRegisterListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String password;

    UsernameRegisterListener(BindPhoneActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    public void onFailed(int statusCode, final String msg) {
        Log.d("XSDK", "username register failed code=" + statusCode);
        this.activity.runOnUiThread(new UsernameRegisterFailTask(this, msg));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        Log.d("XSDK", "username register success");
        this.activity.runOnUiThread(new UsernameRegisterSuccessTask(this, loginId, loginName, loginToken, tokenInvalidTimeSecs));
    }
}
