/*
 * Handles a passed phone check in password recovery. It hides progress, starts the SMS_DELAY_SECS
 * countdown under TKEY_FIND_PWD and requests a code for the entered number. It then sends message
 * 8 to open the second recovery step and disables the verify button until FindPwdTimerEndRunnable
 * re-enables it.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class FindPwdVerifySuccessRunnable implements Runnable {
    final FindPwdVerifyListener listener;

    FindPwdVerifySuccessRunnable(FindPwdVerifyListener listener) {this.listener = listener;}

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        GlobalTimer.getInstance().delayRun(LoginActivity.TKEY_FIND_PWD, LoginActivity.SMS_DELAY_SECS, new FindPwdTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(listener.loginActivity.x_findpwd_phone_num.getText().toString());
        listener.loginActivity.handler.sendEmptyMessage(8);

        listener.verifyButton.setEnabled(false);
    }
}
