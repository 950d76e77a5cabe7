/*
 * Handles a failed phone registration on the UI thread. It hides progress, shows the server's
 * message, and clears the code and password fields while keeping the phone number.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class RegisterPhoneFailRunnable implements Runnable{
    final RegisterPhoneListener listener;
    final String errMsg;

    RegisterPhoneFailRunnable(RegisterPhoneListener listener,String errMsg) {this.listener = listener;this.errMsg=errMsg;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.activity, errMsg);
        listener.activity.x_register_phone_code.setText("");
        listener.activity.x_register_phone_pwd.setText("");
    }
}
