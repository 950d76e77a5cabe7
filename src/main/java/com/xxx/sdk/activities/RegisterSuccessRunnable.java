/*
 * Completes a username registration on the UI thread. It hides progress, saves the session with
 * type "1", shows R.string.x_register_suc, and records the user as current and in DataManager's
 * logged-in list. It then sends message 9 to open the bind-phone panel, whose bind and close
 * actions finish the login with this saved session.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

class RegisterSuccessRunnable implements Runnable {
    final RegisterListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    RegisterSuccessRunnable(RegisterListener listener, String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener = listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();

        listener.activity.saveLoginInfo(loginId, "1", loginName, listener.password, loginToken, tokenInvalidTimeSecs);
        ResourceUtils.showTip(listener.activity, "R.string.x_register_suc");
        // loginTypeName is read back from the activity, so it is the "1" that saveLoginInfo stored
        // just above. Moving saveLoginInfo below these calls would record the previous type
        // instead.
        DataManager.getInstance().setCurrLoginedUser(loginId, listener.activity.loginTypeName, loginName, listener.password, loginToken);
        DataManager.getInstance().addLoginedUser(listener.activity, loginId, listener.activity.loginTypeName, loginName, listener.password, loginToken, true);

        listener.activity.handler.sendEmptyMessage(9);
    }
}
