/*
 * Handles taps on the phone-registration send button. It starts the SMS_DELAY_SECS countdown under
 * TKEY_REG, requests an SMS code for the number in x_register_phone_number, and disables the
 * button until RegisterSmsTimerEndRunnable re-enables it.
 */
package com.xxx.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class RegisterSmsSendClick implements View.OnClickListener {
    final LoginActivity activity;
    final TextView sendView;

    RegisterSmsSendClick(LoginActivity activity, TextView sendView) {
        this.activity = activity;
        this.sendView = sendView;
    }

    @Override
    public void onClick(View v) {
        GlobalTimer.getInstance().delayRun(LoginActivity.TKEY_REG, LoginActivity.SMS_DELAY_SECS, new RegisterSmsTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(activity.x_register_phone_number.getText().toString());
        sendView.setEnabled(false);
    }
}
