/*
 * Validates the login phone number before sending an SMS code. It rejects numbers that fail
 * isPhoneLegal or that equal SdkManager's binding phone; otherwise it starts the countdown,
 * requests the code and disables the button.
 */
package com.xxx.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;

class LoginSmsSendClick implements View.OnClickListener {
    final LoginActivity activity;
    final TextView sendView;

    LoginSmsSendClick(LoginActivity activity, TextView sendView) {
        this.activity = activity;
        this.sendView = sendView;
    }

    @Override
    public void onClick(View v) {
        String phoneNum = activity.x_login_phone_number.getText().toString();
        if (!LoginActivity.isPhoneLegal(phoneNum)) {
            ResourceUtils.showTipStr(activity,ResourceUtils.getString(activity,"R.string.x_phone_number_wrong"));
            return;
        }
        // equals is called on the typed text, so a null binding number simply does not match and
        // the send goes ahead.
        if (phoneNum.equals(SdkManager.getInstance().getBindingPhoneNumber())) {
            ResourceUtils.showTipStr(activity, "输入的手机号当前账号一致，请勿重复登录");
            return;
        }
        // TKEY_REG is also used by RegisterSmsSendClick, so the login and registration countdowns
        // share one timer key.
        GlobalTimer.getInstance().delayRun(LoginActivity.TKEY_REG, LoginActivity.SMS_DELAY_SECS, new LoginSmsTimerCallback(this));
        SdkManager.getInstance().reqSmsCode(activity.x_login_phone_number.getText().toString());
        sendView.setEnabled(false);
    }
}
