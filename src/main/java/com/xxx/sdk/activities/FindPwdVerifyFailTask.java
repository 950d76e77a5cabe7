/*
 * Handles a failed find-password phone check on BindPhoneActivity: hides progress, shows the
 * failure tip, clears the typed phone number and sends message 3 to switch panels.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class FindPwdVerifyFailTask implements Runnable {
    final FindPwdVerifyListener listener;

    FindPwdVerifyFailTask(FindPwdVerifyListener listener) {
        this.listener = listener;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, "R.string.x_verify_fail");
        this.listener.activity.x_findpwd_phone_num.setText("");
        this.listener.activity.handler.sendEmptyMessage(3);
    }
}
