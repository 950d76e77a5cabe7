/*
 * Handles the user's answer to the pay plugin install prompt that PayPlugin.payInternalWithPlugin
 * shows, and keeps that request's activity, order, source and type. Cancel reports PAY_FAILED
 * through SdkManager. Confirm first registers a PayPluginInstalledCallback on the plugin, so that
 * PayPlugin.payPluginInstalledCallback can later restart the same payment. On API 26+ without
 * install permission, it opens the unknown-sources settings screen with request code 100003, and
 * PayPlugin.onActivityResult resumes from there. Otherwise it calls PayPlugin.installPlugin
 * directly with the copied APK path.
 */
package com.xxx.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.service.SdkManager;

class PayInstallConfirmListener implements IConfirmListener {
    final PayPlugin plugin;
    final Activity activity;
    final PayOrder order;
    final int paySource;
    final PayPlatformType payType;

    PayInstallConfirmListener(PayPlugin plugin, Activity activity, PayOrder order, int paySource,
                              PayPlatformType payType) {
        this.plugin = plugin;
        this.activity = activity;
        this.order = order;
        this.paySource = paySource;
        this.payType = payType;
    }

    /**
     * Declining the install ends the payment as failed; no listener is registered, so no later
     * install callback resumes it.
     */
    @Override
    public void onCancel() {
        Log.d("XSDK", "pay plugin install canceled.");
        SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
    }

    @Override
    public void onConfirm() {
        // The listener is set before any install path starts, so the resume hook exists even when
        // install waits on the permission screen.
        try {
            //安装插件
            plugin.payInstallListener = new PayPluginInstalledCallback(this);
            Log.d("XSDK", "begin cehck install pay plugin");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("XSDK", "begin cehck install pay plugin sdk int > 26");
                // canRequestPackageInstalls exists only from API 26, which is why it sits behind
                // the version check.
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    Log.d("XSDK", "begin cehck install pay plugin sdk int > 26, to request install permission");
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_pm_install_tip"), Toast.LENGTH_SHORT).show(); //弹出提示去设置界面进行设置

                    // The package: URI opens the settings page for this app alone rather than the
                    // global list.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                    // 100003 must match the request code PayPlugin.onActivityResult checks, or the
                    // install never resumes.
                    activity.startActivityForResult(intent, 100003);
                    // Returning here defers installPlugin until the result comes back with
                    // permission granted.
                    return;
                } else {
                    plugin.installPlugin(activity, plugin.apkFile);
                }

            } else {
                plugin.installPlugin(activity, plugin.apkFile);
            }


        } catch (Exception e) {
            // Exceptions are only printed here; unlike onCancel, this path sends no payment
            // failure callback.
            e.printStackTrace();
        }

    }
}
