/*
 * Handles a failed phone-code login on the UI thread: hides progress, shows the server's msg as
 * the tip, and clears the code and password fields of the phone registration panel.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class PhoneCodeLoginFailTask implements Runnable {
    final PhoneCodeLoginListener listener;
    final String msg;

    PhoneCodeLoginFailTask(PhoneCodeLoginListener listener, String msg) {
        this.listener = listener;
        this.msg = msg;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, this.msg);
        this.listener.activity.x_register_phone_code.setText("");
        this.listener.activity.x_register_phone_pwd.setText("");
    }
}
