/*
 * Handles a failed password reset on BindPhoneActivity: hides progress, shows the failStringResID
 * tip, and clears the code and password fields of the phone registration panel.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class ForgetPwdFailTask implements Runnable {
    final ForgetPwdListener listener;

    ForgetPwdFailTask(ForgetPwdListener listener) {
        this.listener = listener;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, this.listener.failStringResID);
        this.listener.activity.x_register_phone_code.setText("");
        this.listener.activity.x_register_phone_pwd.setText("");
    }
}
