/*
 * On the UI thread, checks the order against the rule's age-based pay limits using the queried
 * online info, then hands the verdict and the order to the result callback.
 */
package com.xxx.sdk.realname;

import com.xxx.sdk.data.OnlineInfo;

class OnlinePayCheckSuccessTask implements Runnable {
    final OnlinePayCheckListener listener;
    final OnlineInfo info;

    OnlinePayCheckSuccessTask(OnlinePayCheckListener listener, OnlineInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public void run() {
        boolean isOk = listener.rule.checkPayTip(info, listener.order);
        listener.result.onResult(isOk, listener.order);
    }
}
