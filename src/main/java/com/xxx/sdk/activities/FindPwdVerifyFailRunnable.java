/*
 * Handles a failed phone check in password recovery. It hides progress, shows
 * R.string.x_verify_fail, clears the phone field and sends message 3, which ActivityHandler maps
 * to the phone registration panel.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class FindPwdVerifyFailRunnable implements Runnable {
    final FindPwdVerifyListener listener;

    FindPwdVerifyFailRunnable(FindPwdVerifyListener listener) {this.listener = listener;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.loginActivity,"R.string.x_verify_fail");

        listener.loginActivity.x_findpwd_phone_num.setText("");
        listener.loginActivity.handler.sendEmptyMessage(3);
    }
}
