/*
 * Handles a failed password reset on the UI thread. It hides progress, shows the listener's
 * failMessage as a tip, and clears the x_register_phone_code and x_register_phone_pwd fields.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class ForgetPwdFailRunnable implements Runnable {
    final ForgetPwdListener listener;

    ForgetPwdFailRunnable(ForgetPwdListener listener) {this.listener = listener;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.loginActivity, listener.failMessage);
        listener.loginActivity.x_register_phone_code.setText("");
        listener.loginActivity.x_register_phone_pwd.setText("");
    }
}
