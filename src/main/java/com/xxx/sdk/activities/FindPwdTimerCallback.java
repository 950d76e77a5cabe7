/*
 * Receives the find-password countdown's tick and end calls and posts the matching task to the UI
 * thread of the screen that started it. Each constructor sets exactly one of successTask and
 * successRunnable, leaving the other null.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class FindPwdTimerCallback implements GlobalTimer.TTimerRunnable {
    final FindPwdVerifySuccessTask successTask;
    final FindPwdVerifySuccessRunnable successRunnable;

    FindPwdTimerCallback(FindPwdVerifySuccessTask successTask) {
        this.successTask = successTask;
        this.successRunnable = null;
    }

    FindPwdTimerCallback(FindPwdVerifySuccessRunnable successRunnable) {
        this.successTask = null;
        this.successRunnable = successRunnable;
    }

    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        // A non-null successRunnable sends LoginActivity tasks; otherwise successTask is used, so
        // the BindPhoneActivity tasks only run when it was set.
        if (this.successRunnable != null) {
            this.successRunnable.listener.loginActivity.runOnUiThread(new FindPwdTimerTickRunnable(this, task));
            return;
        }
        this.successTask.listener.activity.runOnUiThread(new FindPwdTimerTickTask(this, task));
    }

    public void run() {
        if (this.successRunnable != null) {
            this.successRunnable.listener.loginActivity.runOnUiThread(new FindPwdTimerEndRunnable(this));
            return;
        }
        this.successTask.listener.activity.runOnUiThread(new FindPwdTimerEndTask(this));
    }
}
