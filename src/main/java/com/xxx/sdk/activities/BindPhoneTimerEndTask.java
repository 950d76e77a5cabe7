/*
 * Runs on the UI thread when the bind-phone countdown ends, enabling the send button again and
 * restoring its label from the x_register_phone_send string.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;

class BindPhoneTimerEndTask implements Runnable {
    final BindPhoneTimerCallback timerCallback;

    BindPhoneTimerEndTask(BindPhoneTimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public void run() {
        this.timerCallback.clickListener.sendView.setEnabled(true);
        this.timerCallback.clickListener.sendView.setText(ResourceUtils.getString(this.timerCallback.clickListener.activity, "R.string.x_register_phone_send"));
    }
}
