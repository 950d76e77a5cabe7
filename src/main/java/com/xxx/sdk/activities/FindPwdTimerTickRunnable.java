/*
 * On each find-password countdown tick, this relabels the verify button held by the success
 * runnable's listener. R.string.x_left_secs is formatted as a pattern with task.leftSecs, so it
 * needs one matching placeholder.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.utils.GlobalTimer;

class FindPwdTimerTickRunnable implements Runnable {

    final FindPwdTimerCallback callback;
    final GlobalTimer.TDelayTask task;

    FindPwdTimerTickRunnable(FindPwdTimerCallback callback, GlobalTimer.TDelayTask task) {this.callback = callback;this.task = task;}

    @Override
    public void run() {
        callback.successRunnable.listener.verifyButton.setText(String.format(ResourceUtils.getString(callback.successRunnable.listener.loginActivity,"R.string.x_left_secs"), task.leftSecs));
    }
}
