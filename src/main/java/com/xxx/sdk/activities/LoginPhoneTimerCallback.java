/*
 * Receives the phone-login countdown's tick and end calls and posts LoginPhoneTimerTickTask or
 * LoginPhoneTimerEndTask to the activity's UI thread, since both change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class LoginPhoneTimerCallback implements GlobalTimer.TTimerRunnable {
    final LoginPhoneSmsClickListener clickListener;

    LoginPhoneTimerCallback(LoginPhoneSmsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        this.clickListener.activity.runOnUiThread(new LoginPhoneTimerTickTask(this, task));
    }

    public void run() {
        this.clickListener.activity.runOnUiThread(new LoginPhoneTimerEndTask(this));
    }
}
