package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class FindPwdTimerCallback implements GlobalTimer.TTimerRunnable {
    final FindPwdVerifySuccessRunnable successRunnable;

    FindPwdTimerCallback(FindPwdVerifySuccessRunnable successRunnable) {this.successRunnable = successRunnable;}

    @Override
    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        successRunnable.listener.activity.runOnUiThread(new FindPwdTimerTickRunnable(this, task));
    }

    @Override
    public void run() {
        successRunnable.listener.activity.runOnUiThread(new FindPwdTimerEndRunnable(this));
    }
};
