/*
 * Ends the find-password countdown on the UI thread. It re-enables the verify button reached
 * through callback.successRunnable.listener and resets its label to
 * R.string.x_findpwd_phone_getcode_go.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;

class FindPwdTimerEndRunnable implements Runnable {

    final FindPwdTimerCallback callback;

    FindPwdTimerEndRunnable(FindPwdTimerCallback callback) {this.callback = callback;}

    @Override
    public void run() {
        callback.successRunnable.listener.verifyButton.setEnabled(true);
        callback.successRunnable.listener.verifyButton.setText(ResourceUtils.getString(callback.successRunnable.listener.loginActivity,"R.string.x_findpwd_phone_getcode_go"));
    }
}
