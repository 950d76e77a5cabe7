/*
 * Runs on the UI thread when the find-password countdown ends, enabling the verify button again
 * and restoring its x_findpwd_phone_getcode_go label; reached only through successTask, the
 * BindPhoneActivity side.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;

class FindPwdTimerEndTask implements Runnable {
    final FindPwdTimerCallback timerCallback;

    FindPwdTimerEndTask(FindPwdTimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public void run() {
        this.timerCallback.successTask.listener.button.setEnabled(true);
        this.timerCallback.successTask.listener.button.setText(ResourceUtils.getString(this.timerCallback.successTask.listener.activity, "R.string.x_findpwd_phone_getcode_go"));
    }
}
