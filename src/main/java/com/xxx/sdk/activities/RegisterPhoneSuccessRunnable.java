/*
 * Completes a phone registration on the UI thread. It hides progress, saves the session with type
 * "2" and a null password, because this callback returns none, shows the success tip, and then
 * calls closeLoginActivity to report the login.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class RegisterPhoneSuccessRunnable implements Runnable{
    final RegisterPhoneListener listener;
    final String uid;
    final String loginName;
    final String token;
    final long expiredTime;

    RegisterPhoneSuccessRunnable(RegisterPhoneListener listener,final String uid, final String loginName, final String token, final long expiredTime) {
        this.uid = uid;
        this.loginName = loginName;
        this.token = token;
        this.expiredTime = expiredTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        listener.activity.saveLoginInfo(uid, "2", loginName,null,token,expiredTime);
        ResourceUtils.showTip(listener.activity, listener.successMessage);
        listener.activity.closeLoginActivity();
    }
}
