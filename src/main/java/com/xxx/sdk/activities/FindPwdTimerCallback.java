package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class FindPwdTimerCallback implements GlobalTimer.TTimerRunnable {
    final FindPwdVerifySuccessTask successTask;

    FindPwdTimerCallback(FindPwdVerifySuccessTask successTask) {
        this.successTask = successTask;
    }

    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        this.successTask.listener.activity.runOnUiThread(new FindPwdTimerTickTask(this, task));
    }

    public void run() {
        this.successTask.listener.activity.runOnUiThread(new FindPwdTimerEndTask(this));
    }
}
