/*
 * Install-complete hook that PayInstallConfirmListener.onConfirm creates. It relaunches the plugin
 * pay activity with that listener's stored activity, order, source and type through
 * PayPlugin.startPayActivity.
 */
package com.xxx.sdk.pay;

import com.xxx.sdk.listener.IPayPluginInstalledListener;

class PayPluginInstalledCallback implements IPayPluginInstalledListener {
    final PayInstallConfirmListener installConfirmListener;

    PayPluginInstalledCallback(PayInstallConfirmListener listener) {
        this.installConfirmListener = listener;
    }

    @Override
    public void onInstalled() {
        installConfirmListener.plugin.startPayActivity(installConfirmListener.activity, installConfirmListener.order,
                installConfirmListener.paySource, installConfirmListener.payType);
    }
}
