/*
 * Receives phone-code login results and posts a task to the BindPhoneActivity UI thread: the
 * failure task gets the server message, the success task gets the returned id, name, token and
 * token lifetime. The status code is only logged.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;

class PhoneCodeLoginListener implements ILoginListener {
    final BindPhoneActivity activity;
    final String successStringResID;

    PhoneCodeLoginListener(BindPhoneActivity activity, String successStringResID) {
        this.activity = activity;
        this.successStringResID = successStringResID;
    }

    public void onFailed(int statusCode, final String msg) {
        Log.d("XSDK", "phone register fail:code=" + statusCode);
        this.activity.runOnUiThread(new PhoneCodeLoginFailTask(this, msg));
    }

    public void onSuccess(final String loginId, final String loginName, final String loginToken, final long tokenInvalidTimeSecs) {
        Log.d("XSDK", "phone register success");
        this.activity.runOnUiThread(new PhoneCodeLoginSuccessTask(this, loginId, loginName, loginToken, tokenInvalidTimeSecs));
    }
}
