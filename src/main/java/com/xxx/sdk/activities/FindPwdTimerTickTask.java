/*
 * Shows each countdown tick's leftSecs on the find-password verify button through the x_left_secs
 * format, reaching the button through successTask, the BindPhoneActivity side.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.utils.GlobalTimer;

class FindPwdTimerTickTask implements Runnable {
    final FindPwdTimerCallback timerCallback;
    final GlobalTimer.TDelayTask task;

    FindPwdTimerTickTask(FindPwdTimerCallback timerCallback, GlobalTimer.TDelayTask task) {
        this.timerCallback = timerCallback;
        this.task = task;
    }

    public void run() {
        this.timerCallback.successTask.listener.button.setText(String.format(ResourceUtils.getString(this.timerCallback.successTask.listener.activity, "R.string.x_left_secs"), this.task.leftSecs));
    }
}
