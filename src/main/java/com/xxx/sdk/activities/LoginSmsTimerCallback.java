/*
 * Passes the login countdown's timer callbacks to the UI thread. Each tick posts
 * LoginSmsTimerTickRunnable with the task, and completion posts LoginSmsTimerEndRunnable, because
 * both of them change the send button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.utils.GlobalTimer;

class LoginSmsTimerCallback implements GlobalTimer.TTimerRunnable {
    final LoginSmsSendClick click;

    LoginSmsTimerCallback(LoginSmsSendClick click) {this.click = click;}

    @Override
    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
        click.activity.runOnUiThread(new LoginSmsTimerTickRunnable(this,task));
    }

    @Override
    public void run() {
        click.activity.runOnUiThread(new LoginSmsTimerEndRunnable(this));
    }
}
