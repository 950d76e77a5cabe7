/*
 * Runs on the UI thread for each countdown tick, formatting the task's leftSecs into the
 * x_left_secs string and showing it on the phone-login send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.utils.GlobalTimer;

class LoginPhoneTimerTickTask implements Runnable {
    final LoginPhoneTimerCallback timerCallback;
    final GlobalTimer.TDelayTask task;

    LoginPhoneTimerTickTask(LoginPhoneTimerCallback timerCallback, GlobalTimer.TDelayTask task) {
        this.timerCallback = timerCallback;
        this.task = task;
    }

    public void run() {
        this.timerCallback.clickListener.sendView.setText(String.format(ResourceUtils.getString(this.timerCallback.clickListener.activity, "R.string.x_left_secs"), this.task.leftSecs));
    }
}
