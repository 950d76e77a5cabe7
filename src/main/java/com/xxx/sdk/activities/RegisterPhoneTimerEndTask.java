/*
 * Runs on the UI thread when the phone-register countdown ends, enabling the send button again and
 * restoring its x_register_phone_send label.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;

class RegisterPhoneTimerEndTask implements Runnable {
    final RegisterPhoneTimerCallback timerCallback;

    RegisterPhoneTimerEndTask(RegisterPhoneTimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public void run() {
        this.timerCallback.clickListener.sendView.setEnabled(true);
        this.timerCallback.clickListener.sendView.setText(ResourceUtils.getString(this.timerCallback.clickListener.activity, "R.string.x_register_phone_send"));
    }
}
