/*
 * Handles a failed username registration on the UI thread: hides progress, shows the server's msg
 * as the tip, and clears both the name and the password field.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class UsernameRegisterFailTask implements Runnable {
    final UsernameRegisterListener listener;
    final String msg;

    UsernameRegisterFailTask(UsernameRegisterListener listener, String msg) {
        this.listener = listener;
        this.msg = msg;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(this.listener.activity, this.msg);
        this.listener.activity.x_register_name.setText("");
        this.listener.activity.x_register_pwd.setText("");
    }
}
