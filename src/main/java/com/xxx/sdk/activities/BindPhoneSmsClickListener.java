/*
 * Handles the bind-phone SMS send click: starts a 60-second GlobalTimer countdown under TKEY_BIND,
 * asks SdkManager to send a code to the typed number, and disables the button until
 * BindPhoneTimerEndTask enables it again.
 */
package com.xxx.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class BindPhoneSmsClickListener implements View.OnClickListener {
    final BindPhoneActivity activity;
    final TextView sendView;

    BindPhoneSmsClickListener(BindPhoneActivity activity, TextView sendView) {
        this.activity = activity;
        this.sendView = sendView;
    }

    public void onClick(View v) {
        GlobalTimer.getInstance().delayRun(BindPhoneActivity.TKEY_BIND, BindPhoneActivity.SMS_DELAY_SECS, new BindPhoneTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(this.activity.x_bindphone_phonenum.getText().toString());
        this.sendView.setEnabled(false);
    }
}
