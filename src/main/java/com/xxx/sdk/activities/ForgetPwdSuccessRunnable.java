/*
 * Handles a successful password reset: it hides progress, shows the listener's successMessage, and
 * sends message 2 so ActivityHandler slides back to the login panel.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class ForgetPwdSuccessRunnable implements Runnable {
    final ForgetPwdListener listener;

    ForgetPwdSuccessRunnable(ForgetPwdListener listener) {this.listener = listener;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.loginActivity, listener.successMessage);
        listener.loginActivity.handler.sendEmptyMessage(2);
    }
}
