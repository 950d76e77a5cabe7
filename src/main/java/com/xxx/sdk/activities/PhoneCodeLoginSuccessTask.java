/*
 * Completes a phone-code login on the UI thread. No password is typed on this path, so the one
 * held by DataManager's current logged-in user is saved with the login as type "2". The tip is
 * shown and closeBindPhoneActivity reports the login after saveLoginInfo has filled the fields it
 * reads.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

class PhoneCodeLoginSuccessTask implements Runnable {
    final PhoneCodeLoginListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    PhoneCodeLoginSuccessTask(PhoneCodeLoginListener listener, String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener = listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        this.listener.activity.saveLoginInfo(this.loginId, "2", this.loginName, DataManager.getInstance().getCurrLoginedUser().getPassword(), this.loginToken, this.tokenInvalidTimeSecs);
        ResourceUtils.showTip(this.listener.activity, this.listener.successStringResID);
        this.listener.activity.closeBindPhoneActivity();
    }
}
