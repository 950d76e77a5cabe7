/*
 * After a successful phone check on BindPhoneActivity, starts the 60-second TKEY_FIND_PWD
 * countdown, requests an SMS code for the typed number, moves to the second recovery step with
 * message 8 and disables the verify button.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class FindPwdVerifySuccessTask implements Runnable {
    final FindPwdVerifyListener listener;

    FindPwdVerifySuccessTask(FindPwdVerifyListener listener) {
        this.listener = listener;
    }

    public void run() {
        SdkManager.getInstance().hideProgress();
        GlobalTimer.getInstance().delayRun(BindPhoneActivity.TKEY_FIND_PWD, BindPhoneActivity.SMS_DELAY_SECS, new FindPwdTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(this.listener.activity.x_findpwd_phone_num.getText().toString());
        this.listener.activity.handler.sendEmptyMessage(8);
        this.listener.button.setEnabled(false);
    }
}
