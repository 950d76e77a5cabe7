/*
 * Completes a phone registration on the UI thread by saving the login as type "2" with a null
 * password, showing the success tip and letting closeBindPhoneActivity report it. That null
 * password is what closeBindPhoneActivity passes to SdkManager and DataManager for this account.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class PhoneRegisterSuccessTask implements Runnable {
    final PhoneRegisterListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    PhoneRegisterSuccessTask(PhoneRegisterListener listener, String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener = listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        this.listener.activity.saveLoginInfo(this.loginId, "2", this.loginName, null, this.loginToken, this.tokenInvalidTimeSecs);
        ResourceUtils.showTip(this.listener.activity, this.listener.successStringResID);
        this.listener.activity.closeBindPhoneActivity();
    }
}
