/*
 * Passes the bind-phone countdown's timer callbacks to the UI thread. Each tick posts
 * BindSmsTimerTickRunnable with the task, and completion posts BindSmsTimerEndRunnable, because
 * both of them change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class BindSmsTimerCallback implements GlobalTimer.TTimerRunnable {
    final BindSmsSendClick click;

    BindSmsTimerCallback(BindSmsSendClick click) {this.click = click;}

    @Override
    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        click.activity.runOnUiThread(new BindSmsTimerTickRunnable(this, task));
    }

    @Override
    public void run() {
        click.activity.runOnUiThread(new BindSmsTimerEndRunnable(this));
    }
}
