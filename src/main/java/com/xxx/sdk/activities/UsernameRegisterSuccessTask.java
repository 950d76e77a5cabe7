/*
 * Completes a username registration on the UI thread: saves the login as type "1", shows the
 * success tip, records the account in DataManager as current and as a stored login, then sends
 * message 9 to open the bind-phone panel. saveLoginInfo has to run before the DataManager calls,
 * since they read the activity's loginTypeName, which it has just set to "1".
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

class UsernameRegisterSuccessTask implements Runnable {
    final UsernameRegisterListener listener;
    final String loginId;
    final String loginName;
    final String loginToken;
    final long tokenInvalidTimeSecs;

    UsernameRegisterSuccessTask(UsernameRegisterListener listener, String loginId, String loginName, String loginToken, long tokenInvalidTimeSecs) {
        this.listener = listener;
        this.loginId = loginId;
        this.loginName = loginName;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        listener.activity.saveLoginInfo(this.loginId, "1", this.loginName, listener.password, this.loginToken, this.tokenInvalidTimeSecs);
        ResourceUtils.showTip(listener.activity,"R.string.x_register_suc");
        DataManager.getInstance().setCurrLoginedUser(this.loginId, listener.activity.loginTypeName, this.loginName, listener.password, this.loginToken);
        DataManager.getInstance().addLoginedUser(listener.activity, this.loginId, listener.activity.loginTypeName, this.loginName, listener.password, this.loginToken, true);
        // The login is not reported to SdkManager here; closeBindPhoneActivity does that later,
        // from the bind panel's close button, back press or a successful bind.
        listener.activity.handler.sendEmptyMessage(9);
    }
}
