/*
 * After a successful reset on BindPhoneActivity, hides progress, shows the successStringResID tip
 * and returns to the login panel with message 2.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class ForgetPwdSuccessTask implements Runnable {
    final ForgetPwdListener listener;

    ForgetPwdSuccessTask(ForgetPwdListener listener) {
        this.listener = listener;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, this.listener.successStringResID);
        this.listener.activity.handler.sendEmptyMessage(2);
    }
}
