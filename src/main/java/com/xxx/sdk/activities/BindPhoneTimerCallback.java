/*
 * Receives the bind-phone countdown's tick and end calls and posts BindPhoneTimerTickTask or
 * BindPhoneTimerEndTask to the activity's UI thread, since both change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class BindPhoneTimerCallback implements GlobalTimer.TTimerRunnable {
    final BindPhoneSmsClickListener clickListener;

    BindPhoneTimerCallback(BindPhoneSmsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        this.clickListener.activity.runOnUiThread(new BindPhoneTimerTickTask(this, task));
    }

    public void run() {
        this.clickListener.activity.runOnUiThread(new BindPhoneTimerEndTask(this));
    }
}
