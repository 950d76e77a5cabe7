package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class PhoneCodeLoginSuccessTask implements Runnable {
    final PhoneCodeLoginListener listener;

    PhoneCodeLoginSuccessTask(PhoneCodeLoginListener listener) {
        this.listener = listener;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, this.listener.successStringResID);
        this.listener.activity.closeBindPhoneActivity();
    }
}
