/*
 * Handles the phone-register SMS send click: starts a 60-second countdown under TKEY_REG, the key
 * also used by the phone-login button, requests a code for the typed number and disables the
 * button until RegisterPhoneTimerEndTask enables it.
 */
package com.xxx.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class RegisterPhoneSmsClickListener implements View.OnClickListener {
    final BindPhoneActivity activity;
    final TextView sendView;

    RegisterPhoneSmsClickListener(BindPhoneActivity activity, TextView sendView) {
        this.activity = activity;
        this.sendView = sendView;
    }

    public void onClick(View v) {
        GlobalTimer.getInstance().delayRun(BindPhoneActivity.TKEY_REG, BindPhoneActivity.SMS_DELAY_SECS, new RegisterPhoneTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(this.activity.x_register_phone_number.getText().toString());
        this.sendView.setEnabled(false);
    }
}
