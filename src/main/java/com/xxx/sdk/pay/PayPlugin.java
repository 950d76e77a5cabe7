/*
 * Singleton that routes a PayOrder to a pay activity. The activity is either in a separately
 * installed package, com.xxx.sdk, when the SDK config enables plugin pay, or is a class of the
 * same name loaded in-process. pay calls doPay, which stores the request in fields and handles
 * real-name gating. payInternal then runs URNRule.payCheck and chooses the plugin or direct path.
 * The plugin path copies the bundled APK, prompts to install it when it is missing or newer, and
 * resumes through PayInstallConfirmListener, onActivityResult and payPluginInstalledCallback. The
 * fields hold only the latest request, so a new pay call overwrites what those resume hooks
 * replay. Failures go to SdkManager.payFailCallback.
 */
package com.xxx.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IPayPluginInstalledListener;
import com.xxx.sdk.listener.IPayRuleResult;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.ConfirmDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent 方式 进行支付渠道调用
 *
 */
public class PayPlugin {

    /**
     * StoreUtils key for the flag that the assets APK has been copied to the temp path.
     */
    private final static String SKEY_PAY_PLUGIN_CP = "x_pp_copied";
    /**
     * StoreUtils key for the plugin version last copied, compared against the SDK config version.
     */
    private final static String SKEY_PAY_PLUGIN_VC = "x_pp_version";
    /**
     * Set by payInternalWithPlugin and read when installing, including the deferred install after
     * the permission screen.
     */
    String apkFile;
    /**
     * Created lazily by getInstance and never replaced, so all callers share the stored request
     * fields.
     */
    private static PayPlugin instance;
    private Activity context;
    private PayOrder payOrder;
    private int paySource;
    private PayPlatformType payType;
    private boolean alreadyShowRealName = false;
    /**
     * Resume hook set by PayInstallConfirmListener.onConfirm and cleared after it fires or when
     * install fails, so a stale order is not restarted.
     */
    IPayPluginInstalledListener payInstallListener;


    private PayPlugin() {

    }

    /**
     * Storing the request first lets onRealNameSuccess replay it later. Without real-name auth,
     * app-source payments open LoginActivity with fromPay and stop there, while other sources
     * still proceed to payInternal. payInternal always returns true, so every path here returns
     * true.
     */
    private boolean doPay(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        this.context = context;
        this.payOrder = order;
        this.paySource = paySource;
        this.payType = payType;

        if (SdkManager.getInstance().isRealnameAuth()) {
            return payInternal(context, order, paySource, payType);
        } else {
            if (paySource == Constants.PAY_SOURCE_APP) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("fromPay", true);
                context.startActivity(intent);
            } else {
                payInternal(context, order, paySource, payType);
            }
        }
        return true;
    }

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    /**
     * Builds two string extras: payData, which is order JSON plus user id, token, coin balance,
     * platform and sub-channel, and sdkConfig, which is pay config plus URLs and the host package
     * name. The pay activity reads both. A null context returns null, and the callers'
     * setComponent or setClass then throws, which their catch turns into PAY_FAILED.
     */
    private Intent getPayIntent(Context context, int paySource, PayOrder order, PayPlatformType payType) throws JSONException {
        if (null == context) {
            Log.e("XSDK", "getPayIntent error.context is null");
            return null;
        }

        SimpleUser currLoginedUser = DataManager.getInstance().getCurrLoginedUser();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        JSONObject params = order.toJSON();
        params.put("uid", currLoginedUser.getId());
        params.put("token", currLoginedUser.getToken());
        params.put("leftCoin", DataManager.getInstance().getCoinNum());
        // The ordinal depends on PayPlatformType's declaration order, so reordering that enum
        // changes the number the pay activity receives.
        params.put("payType", payType.ordinal());
        // Only web-source payments send the order's extra as coinNum; all other sources send 0.
        if(paySource==Constants.PAY_SOURCE_WEB){
            params.put("coinNum", order.getExtra());
        }else{
            params.put("coinNum", 0);
        }
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID());
        bundle.putString("payData", params.toString());

        JSONObject sdkConfig = SdkManager.getInstance().getSdkConfig().toPayJSON();
        sdkConfig.put("orderUrl", Constants.getURL("/order/create"));
        sdkConfig.put("baseUrl", SdkManager.getInstance().getSdkConfig().getBaseUrl());
        sdkConfig.put("singleGame", false);
        sdkConfig.put("mainPackageName", context.getPackageName());
        bundle.putString("sdkConfig", sdkConfig.toString());

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * For example, on API 24+ this yields filesDir/paytend_wx/pay_apk/XSDKPayPlugin.apk.
     */
    private String getPluginTempApk() {
        return getPluginTempPath() + "/" + "XSDKPayPlugin.apk";
    }

    /**
     * Reads the context field rather than a parameter, so a pay request must have set it first;
     * payInternalWithPlugin is reached only after doPay or payInternal assign it.
     */
    private String getPluginTempPath() {
        String rootPath;
        // sdCardExist matters only below API 24, since newer versions always use internal files.
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //fileProvider 可交出应用私有目录，其他应用无法在安装前替换 apk
            rootPath = context.getFilesDir().getAbsolutePath();
        } else if (sdCardExist) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // Hardcoded fallback used when storage is not mounted on pre-24 devices.
            rootPath = "/mnt/sdcard";
        }
        return rootPath + "/paytend_wx" + "/pay_apk";
    }

    /**
     * Opens the system installer for the APK. On API 24+ the file is shared as a content URI with
     * temporary read permission, and older versions use a file URI. A missing provider or a path
     * not covered by its configuration makes getUriForFile throw. The catch then clears the resume
     * hook and reports PAY_FAILED.
     */
    final void installPlugin(Context context, String apkFile) {
        try {
            Log.d("XSDK", "begin to install pay plugin." + apkFile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because callers may pass a non-Activity Context.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(apkFile);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.w("XSDK", "版本大于 N ，开始使用 fileProvider 进行安装");
                // This authority must equal the one the FileProvider is registered under, or
                // getUriForFile throws.
                String authority = context.getPackageName() + ".xsdk.fileprovider";
                Log.d("XSDK", "curr provider name:" + authority);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                apkUri = FileProvider.getUriForFile(context, authority, file);
            } else {
                apkUri = Uri.fromFile(file);
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);

        } catch (Exception e) {
            payInstallListener = null;
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Both the stored flag and the file on disk must agree. A file deleted by hand resets the
     * flag, so the next payment copies the APK again.
     */
    private boolean isPluginAlreadyCopied(Context context, String apkFile) {
        boolean isCopied = StoreUtils.getBoolean(context, SKEY_PAY_PLUGIN_CP, false);
        if (!isCopied) {
            return false;
        }
        //文件可能被手工删除
        File apk = new File(apkFile);
        if (!apk.exists()) {
            StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, false);
            return false;
        }

        return true;
    }

    /**
     * The check is asynchronous, so true returns before anything is decided. Success re-stores the
     * fields and chooses the plugin or in-process path from SDK config; failure reports
     * PAY_FAILED. The callback's order parameter shadows the outer one, so the order that payCheck
     * returns is what gets paid.
     */
    private boolean payInternal(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        URNRule.getInstance().payCheck(order, new IPayRuleResult() {
            @Override
            public void onResult(boolean success, PayOrder order) {
                if (success) {
                    PayPlugin.this.context = context;
                    PayPlugin.this.payOrder = order;
                    PayPlugin.this.paySource = paySource;
                    PayPlugin.this.payType = payType;

                    if (SdkManager.getInstance().getSdkConfig().isPayWithPlugin()) {
                        payInternalWithPlugin(context, order, paySource, payType);
                    } else {
                        payInternalWithoutPlugin(context, order, paySource, payType);
                    }
                } else {
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    Log.e("XSDK", "sdk pay failed. real name check failed.");
                }
            }
        });

        return true;
    }

    /**
     * The APK is copied again when it is not yet copied or the config version exceeds the stored
     * one. The install prompt shows when the version rose or com.xxx.sdk is absent; otherwise
     * payment launches at once. Example: stored 3 and config 4 means the APK is copied, 4 is
     * stored, and the prompt still shows because lastVersion keeps 3. On the next pay with 4
     * stored, the prompt shows only if the package is not installed.
     */
    private boolean payInternalWithPlugin(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        try {
            apkFile = getPluginTempApk();
            String apkPath = getPluginTempPath();
            int currVersion = SdkManager.getInstance().getSdkConfig().getPayPluginVersion();
            // Read before the copy block overwrites the key; the prompt check at the bottom
            // depends on this old value.
            int lastVersion = StoreUtils.getInt(context, SKEY_PAY_PLUGIN_VC, 0);

            //判断AAR或者assets中的apk需要升级
            if (!isPluginAlreadyCopied(context, apkFile) || (currVersion > lastVersion)) {
                //复制到本地
                boolean result = ApkHelper.copyApkFromAssets(context, "XSDKPayPlugin.apk",
                        apkPath);
                // A failed copy ends the payment without setting either key, so the next attempt
                // tries again.
                if (!result) {
                    Log.e("XSDK", "copy pay plugin apk failed.");
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    return false;
                }
                StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, true);
                // The version is recorded as soon as the copy succeeds, before any install, so
                // cancelling the prompt does not reprompt on version grounds.
                StoreUtils.putInt(context, SKEY_PAY_PLUGIN_VC, currVersion);
            }

            Log.d("XSDK", "curr pay plugin version code:" + currVersion);
            Log.d("XSDK", "last pay plugin version code:" + lastVersion);
            if ((currVersion > lastVersion) || !ApkHelper.isApkInstalled(context, "com.xxx.sdk")) {
                ConfirmDialog dialog = new ConfirmDialog(context, ResourceUtils.getString(context,
                        "R.string.x_plugin_install"));
                dialog.setListener(new PayInstallConfirmListener(this, context, order, paySource, payType));
                dialog.show();
            } else {
                startPayActivity(context, order, paySource, payType);
            }
            return true;
        } catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
            return false;
        }
    }

    private boolean payInternalWithoutPlugin(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        startPayActivityDirectly(context, order, paySource, payType);
        return true;
    }

    /**
     * Launches the installed plugin's activity by explicit component in package com.xxx.sdk. Web
     * source goes to PayForWebActivity and other sources to SimplePayActivity. A missing package
     * or activity throws and is reported as PAY_FAILED.
     */
    final void startPayActivity(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        try {
            //创建启动activity的Intent，带着相关參数
            String activityName;
            if (paySource == Constants.PAY_SOURCE_WEB) {
                activityName = "com.xxx.sdk.plugin.activities.PayForWebActivity";
            } else {
                activityName = "com.xxx.sdk.plugin.activities.SimplePayActivity";
            }

            ComponentName component = new ComponentName("com.xxx.sdk",
                    activityName);
            Intent intent = getPayIntent(context, paySource, order, payType);
            intent.setComponent(component);

            context.startActivity(intent);
        } catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }

    }

    /**
     * 内嵌支付插件
     */
    private void startPayActivityDirectly(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        // Same activity choice as startPayActivity, but the class is loaded from this app's own
        // classpath; a ClassNotFoundException becomes PAY_FAILED.
        try {
            String activityName;
            if (paySource == Constants.PAY_SOURCE_WEB) {
                activityName = "com.xxx.sdk.plugin.activities.PayForWebActivity";
            } else {
                activityName = "com.xxx.sdk.plugin.activities.SimplePayActivity";
            }
            Intent intent = getPayIntent(context, paySource, order, payType);
            Class<?> activityClass = Class.forName(activityName);

            intent.setClass(context, activityClass);
            context.startActivity(intent);
        } catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }

    }

    /**
     * 外部处理相关结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //设置页返回时通常为 RESULT_CANCELED，以是否已获得安装权限为准
        if (requestCode == 100003) {
            // The settings result arrives on the activity that started it, so that activity must
            // forward it here. This branch reaches canRequestPackageInstalls only for request
            // 100003, which is issued only on API 26+. Any other request code is ignored.
            if (context != null && context.getPackageManager().canRequestPackageInstalls()) {
                installPlugin(context, apkFile);
            } else {
                payInstallListener = null;
                SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            }
            return;
        }
    }

    /**
     * Reports a real-name refusal as PAY_CANCEL rather than PAY_FAILED.
     */
    public void onRealNameFailed() {
        SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_CANCEL);
    }

    /**
     * Replays the request stored by doPay and goes straight to payInternal without checking
     * isRealnameAuth again.
     */
    public void onRealNameSuccess() {
        payInternal(context, payOrder, paySource, payType);
    }

    /**
     * Always returns true regardless of outcome; results arrive only through SdkManager callbacks
     * or the pay activity.
     */
    public boolean pay(Activity context, PayOrder order, int paySource, PayPlatformType payType) {
        com.xxx.sdk.core.log.Log.d("XSDK", "read phone permission request success");
        doPay(context, order, paySource, payType);
        return true;

    }

    /**
     * Runs the registered hook at most once, which restarts the pending payment via
     * startPayActivity. With no hook set, the call does nothing.
     */
    public void payPluginInstalledCallback() {
        if (null != payInstallListener) {
            payInstallListener.onInstalled();
        }
        payInstallListener = null;
    }


}
