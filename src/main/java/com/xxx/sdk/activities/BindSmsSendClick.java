/*
 * Handles taps on the bind-phone send button: it starts a SMS_DELAY_SECS countdown under
 * TKEY_BIND, requests an SMS code for the number in x_bindphone_phonenum, and disables the button
 * until BindSmsTimerEndRunnable re-enables it.
 */
package com.xxx.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class BindSmsSendClick implements View.OnClickListener {
    final LoginActivity activity;
    final TextView sendView;

    BindSmsSendClick(LoginActivity activity, TextView sendView) {
        this.activity = activity;
        this.sendView = sendView;
    }

    @Override
    public void onClick(View v) {
        GlobalTimer.getInstance().delayRun(LoginActivity.TKEY_BIND, LoginActivity.SMS_DELAY_SECS, new BindSmsTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(activity.x_bindphone_phonenum.getText().toString());
        sendView.setEnabled(false);
    }
}
