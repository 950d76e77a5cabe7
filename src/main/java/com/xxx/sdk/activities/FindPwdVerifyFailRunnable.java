package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class FindPwdVerifyFailRunnable implements Runnable {
    final FindPwdVerifyListener listener;

    FindPwdVerifyFailRunnable(FindPwdVerifyListener listener) {this.listener = listener;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.activity,"R.string.x_verify_fail");

        listener.activity.x_findpwd_phone_num.setText("");
        listener.activity.handler.sendEmptyMessage(3);
    }
}
