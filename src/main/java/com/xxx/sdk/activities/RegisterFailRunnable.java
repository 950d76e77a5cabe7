/*
 * Handles a failed username registration on the UI thread: it hides progress and shows failMessage
 * as a tip through ResourceUtils.showTip.
 */
package com.xxx.sdk.activities;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.SdkManager;

class RegisterFailRunnable implements Runnable {
    final RegisterListener listener;
    final String failMessage;

    RegisterFailRunnable(RegisterListener listener, String failMessage) {
        this.listener = listener;
        this.failMessage = failMessage;
    }

    @Override
    public void run() {
        SdkManager.getInstance().hideProgress();
        ResourceUtils.showTip(listener.activity, failMessage);
    }
}
