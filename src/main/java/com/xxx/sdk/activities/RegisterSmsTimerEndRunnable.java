/*
 * Runs on the UI thread when the registration countdown ends: it re-enables the send button and
 * restores its label from R.string.x_register_phone_send.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;

class RegisterSmsTimerEndRunnable implements Runnable {

    final RegisterSmsTimerCallback callback;

    RegisterSmsTimerEndRunnable(RegisterSmsTimerCallback callback) {this.callback = callback;}

    @Override
    public void run() {
        callback.click.sendView.setEnabled(true);
        callback.click.sendView.setText(ResourceUtils.getString(callback.click.activity,"R.string.x_register_phone_send"));
    }
}
