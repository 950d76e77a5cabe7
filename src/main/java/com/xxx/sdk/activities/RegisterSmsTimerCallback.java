/*
 * Passes the registration countdown's timer callbacks to the UI thread. Each tick posts
 * RegisterSmsTimerTickRunnable with the task, and completion posts RegisterSmsTimerEndRunnable,
 * because both change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class RegisterSmsTimerCallback implements GlobalTimer.TTimerRunnable {
    final RegisterSmsSendClick click;

    RegisterSmsTimerCallback(RegisterSmsSendClick click) {this.click = click;}

    @Override
    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        click.activity.runOnUiThread(new RegisterSmsTimerTickRunnable(this,task));
    }

    @Override
    public void run() {
        click.activity.runOnUiThread(new RegisterSmsTimerEndRunnable(this));
    }
}
