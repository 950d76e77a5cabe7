/*
 * Receives the phone-register countdown's tick and end calls and posts RegisterPhoneTimerTickTask
 * or RegisterPhoneTimerEndTask to the activity's UI thread, since both change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class RegisterPhoneTimerCallback implements GlobalTimer.TTimerRunnable {
    final RegisterPhoneSmsClickListener clickListener;

    RegisterPhoneTimerCallback(RegisterPhoneSmsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        this.clickListener.activity.runOnUiThread(new RegisterPhoneTimerTickTask(this, task));
    }

    public void run() {
        this.clickListener.activity.runOnUiThread(new RegisterPhoneTimerEndTask(this));
    }
}
