/*
 * On each login countdown tick, this relabels the send button on the UI thread.
 * R.string.x_left_secs is used as a format pattern, so it needs one placeholder for task.leftSecs.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.utils.GlobalTimer;

class LoginSmsTimerTickRunnable implements Runnable {

    final LoginSmsTimerCallback callback;
    final GlobalTimer.TDelayTask task;

    LoginSmsTimerTickRunnable(LoginSmsTimerCallback callback, GlobalTimer.TDelayTask task) {this.callback = callback;this.task = task;}

    @Override
    public void run() {
        callback.click.sendView.setText(String.format(ResourceUtils.getString(callback.click.activity,"R.string.x_left_secs"), task.leftSecs));
    }
}
