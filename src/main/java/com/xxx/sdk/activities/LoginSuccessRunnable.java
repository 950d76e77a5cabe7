/*
 * Completes a successful username/password login on the UI thread. It logs an analytics event,
 * hides progress, and saves the session with type "1" and the password kept by the listener. It
 * then calls closeLoginActivity, which reports the login and may open real-name verification.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.service.SdkManager;

class LoginSuccessRunnable implements Runnable {
    final LoginListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    LoginSuccessRunnable(LoginListener listener,String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener=listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }
    @Override
    public void run() {
        Log.d("XSDK","login success");
        SdkManager instance = SdkManager.getInstance();
        String eventName = instance.getSdkConfig().getCloseForceBindMode() ? "guest_slient_register_login_success" : "guest_login_success";
        instance.logReport(eventName);
        SdkManager.getInstance().hideProgress();
        // The save has to come before closeLoginActivity, which reports whatever session fields
        // are currently stored.
        listener.loginActivity.saveLoginInfo(loginId, "1", loginName, listener.password, loginToken, tokenInvalidTimeSecs);

        SdkManager.getInstance().logReport("show_user_bind_panel");

        listener.loginActivity.closeLoginActivity();
        // When switching accounts, the logout listener is called only after closeLoginActivity has
        // already reported the new login.
        if (listener.loginActivity.fromSwitchAccount) {
            SdkManager.getInstance().callLogoutListener();
        }
    }
}
