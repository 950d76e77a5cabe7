/*
 * Runs on the UI thread when the online query fails, and passes true with the order to the pay
 * rule callback.
 */
package com.xxx.sdk.realname;

class OnlinePayCheckFailedTask implements Runnable {
    final OnlinePayCheckListener listener;

    OnlinePayCheckFailedTask(OnlinePayCheckListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.result.onResult(true, listener.order);
    }
}
