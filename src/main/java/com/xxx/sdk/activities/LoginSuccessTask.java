/*
 * Completes a username login on BindPhoneActivity on the UI thread: hides progress, saves the
 * login as type "1" with the password LoginListener kept, then lets closeBindPhoneActivity report
 * it. saveLoginInfo has to come first, because closeBindPhoneActivity reads the fields it sets.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.service.SdkManager;

class LoginSuccessTask implements Runnable {
    final LoginListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    LoginSuccessTask(LoginListener listener, String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener = listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    public void run() {
        Log.d("XSDK", "login success");
        SdkManager.getInstance().hideProgress();
        this.listener.activity.saveLoginInfo(this.loginId, "1", this.loginName, this.listener.password, this.loginToken, this.tokenInvalidTimeSecs);
        this.listener.activity.closeBindPhoneActivity();
    }
}
