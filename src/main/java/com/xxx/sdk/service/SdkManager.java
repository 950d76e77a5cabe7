/*
 * Keeps process-wide SDK session state in one lazily created instance and drives init, login,
 * payment, real-name and user-center screens from it. init() validates its arguments, builds the
 * SdkConfig, checks network and privacy consent, then doInit() asks LoginManager to initialise,
 * possibly followed by an update prompt or a deferred login. login() tries a token login for the
 * last user via TokenLoginCallback or opens a login screen; results return through
 * loginSucCallBack and loginFailCallBack. Login and pay share one throttling operating flag, and
 * most methods need init() to have stored the activity and config.
 */
package com.xxx.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.PrivacyAgreementActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.MSAHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.listener.ISDKRealNameListener;
import com.xxx.sdk.listener.IShowUserCenterListener;
import com.xxx.sdk.listener.InitSDKListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.service.channel.AliOneClickChannel;
import com.xxx.sdk.service.channel.BaseChannel;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.utils.HttpUtil;
import com.xxx.sdk.utils.LanguageUtils;
import com.xxx.sdk.utils.PrivacyAgreementUtils;
import com.xxx.sdk.widgets.ConfirmDialog;
import com.xxx.sdk.widgets.ExitDialog;
import com.xxx.sdk.widgets.SimpleProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Callers go through getInstance(), and several methods here call getInstance() on themselves, so
 * a second instance made with new would split the state between two objects.
 */
public class SdkManager {
    /**
     * Cache for getLanguageType, which recomputes it on every call, so a value stored by
     * setLanguageType is overwritten on the next read.
     */
    private String languageType;
    /**
     * Host activity used for UI-thread posts, dialogs, toasts and starting SDK activities; set by
     * init() or setContext(), and read directly by the token-login tasks in this package.
     */
    Activity context;
    private Application application;
    /**
     * Built by init() from the XConfig and the x_params raw properties; it stays null until init()
     * gets past its argument and resource checks, and logReport, login and the view methods
     * dereference it.
     */
    SdkConfig sdkConfig;
    /**
     * Touch gate set by setCan_touch; isCan_touch also reports false while HttpClient is waiting.
     */
    private boolean can_touch = true;
    private ILogoutListener logoutListener;
    private ISDKPayListener payListener;
    private ISDKLoginListener loginListener;
    private GameUserData gameUserData;
    /**
     * Set true by loginSucCallBack and false by login failure, logout and account switching.
     */
    private boolean autoLogin = true;
    /**
     * Real-name result set by setRealnameAuth and cleared by logout; consulted only when the
     * config enables the real-name check.
     */
    private boolean realnameAuth;
    private int realnameAge;
    /**
     * Fixed by getReportId on first use, so every report in one process run carries the same id.
     */
    private String reportId;
    private ISDKRealNameListener realNameListener;

    private boolean subChannelRead = false ;
    /**
     * Overwritten by parseSubChannelID on each doInit when the manifest meta-data holds a number.
     */
    private int subChannelID = 0 ;  // default sub channel id is 0

    /**
     * Throttle shared by login() and pay(): while set, a repeat call within 1000 ms of
     * lastOperatingTime is ignored. It is volatile, so a clear made on one thread is seen by the
     * next call on another.
     */
    private volatile boolean operating = false;
    /**
     * Time of the last accepted login or pay start; a set operating flag blocks repeats only until
     * 1000 ms after it.
     */
    private long lastOperatingTime = 0;
    private InitSDKListener initListener;
    /**
     * initing stops a second doInit while one is running. initFailed makes the next login() retry
     * init. loginAfterInited records a login that must be replayed, or failed with code 9, once
     * init answers.
     */
    private boolean initing = false;
    private boolean initFailed = false;
    private boolean loginAfterInited = false;
    /**
     * Purchase tokens already processed, held only in this instance's memory; adding a token twice
     * leaves one entry.
     */
    private final HashSet<String> handledPurchaseTokens = new HashSet<String>();
    /**
     * Set through setLoginByRegisterSign; the phone one-click success path reads it to pick which
     * success step to report.
     */
    private boolean isLoginByRegister = false;
    //记录游客账号是否当日第一次登陆
    private boolean isGuestFirstLoginToday = false;
    /**
     * Picks the guest or user success step reported after a silent token login.
     */
    private boolean isGuest=false;
    /**
     * Copied from the config when LoginManager init succeeds.
     */
    private boolean isUserPrivacyAgreementChecked = false;
    /**
     * Receiver for user-center events; showRegisterLoginView installs one that turns a cancelled
     * close into a login failure, while showUserCenterView and showTouristBindingView clear it.
     */
    private IShowUserCenterListener userCenterListener;
    /**
     * The one progress dialog tracked at a time; showProgress dismisses and replaces any earlier
     * one.
     */
    private SimpleProgressDialog progressDialog;
    private String phoneNumber;
    /**
     * One-click phone login channel, created fresh by showRegisterLoginView when the config
     * enables one-click login and then used by showPhoneOneClickPanel.
     */
    private BaseChannel aliOneClickChannel;

    /**
     * Starts asynchronous LoginManager initialisation once: flags are set first so login() defers
     * meanwhile, and both callbacks clear initing before posting listener calls to the UI thread.
     * On success an update check may take over; otherwise a login requested during init is
     * replayed with the stored login listener.
     */
    private void doInit() {
        // A second call before LoginManager has answered is dropped; the first attempt's callbacks
        // serve both.
        if (initing) {
            Log.d("XSDK", "sdk is now is initing. please don't init again.");
            return;
        }

        logReport("init");
        // Set before the asynchronous call so a login() arriving meanwhile defers instead of
        // starting its own work; initFailed is reset so a retry starts clean.
        initing = true;
        initFailed = false;
        // The sub-channel id is read from the manifest on every attempt, before the LoginManager
        // call.
        parseSubChannelID(context);
        Log.d("XSDK", "curr sub channel id:"+subChannelID);
        // Each attempt puts a new AES key and IV on the config before LoginManager.init runs,
        // replacing those of any earlier attempt.
        SdkManager.getInstance().getSdkConfig().setAESKey(EncryptUtils.generateKey());
        SdkManager.getInstance().getSdkConfig().setAESIv(EncryptUtils.generateIvBytes());
        LoginManager.getInstance()
                .init(context, new ISDKListener() {
                    @Override
                    public void onFailed(final int code) {
                        Log.e("XSDK", "xsdk init failed. code:" + code);
                        // Flags change on the callback's thread before the UI post, so a login()
                        // right after this sees initFailed and triggers a new doInit.
                        initing = false;
                        initFailed = true;
                        logReport("init_fail");
                        context.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (initListener != null) {
                                            initListener.onFailed(code);
                                        }

                                        // A login deferred during init is failed with code 9 here.
                                        // It is not retried automatically.
                                        if (loginAfterInited) {
                                            loginAfterInited = false;
                                            loginListener.onFailed(
                                                    StateCode.LoginStateCode.SDK_INIT_FAIL,
                                                    "sdk init failed");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onSuccess() {
                        initing = false;
                        initFailed = false;
                        // The server-side privacy flag is copied before the UI post so it is in
                        // place when the init listener hears of success.
                        setIsUserPrivacyAgreementChecked(
                                sdkConfig.getIsUserPrivacyAgreementChecked());
                        context.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.d("XSDK", "init sdk suc");
                                            logReport("init_success");
                                            if (initListener != null) {
                                                initListener.onSuccess();
                                            }

                                            // With an update pending the deferred login is not
                                            // replayed here; showUpdateDialog replays it only when
                                            // its dialog is cancelled.
                                            if (isNeedUpdate(context)) {
                                                showUpdateDialog(context);
                                            } else {
                                                if (loginAfterInited) {
                                                    loginAfterInited = false;
                                                    // Cleared before replaying, so if the replay defers
                                                    // again it can set the flag anew. Example: login
                                                    // during init sets the flag, init succeeds with no
                                                    // update, and login() runs with the listener it
                                                    // stored earlier.
                                                    login(loginListener);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Reached when the init listener or the update check
                                            // throws; initFailed is already false here, so the
                                            // next login() does not retry init.
                                            logReport(
                                                    "init_fail",
                                                    "sdk do init failed msg:" + e.getMessage());
                                            if (initListener != null) {
                                                initListener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                                            }
                                            if (loginAfterInited) {
                                                loginAfterInited = false;
                                                loginListener.onFailed(
                                                        StateCode.LoginStateCode.SDK_INIT_FAIL,
                                                        "sdk init failed");
                                            }

                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SdkManager getInstance() {
        sInstance = sInstance == null ? new SdkManager() : sInstance;
        return sInstance;
    }

    /**
     * The first call fixes the id as the current millisecond count in decimal; later calls return
     * that same string.
     */
    private String getReportId() {
        reportId = reportId == null ? System.currentTimeMillis() + "" : reportId;
        return reportId;
    }

    /**
     * True only when the server enables the check and the installed versionCode is strictly lower.
     * Example: server 12 and apk 11 give true; server 12 and apk 12 give false.
     */
    private boolean isNeedUpdate(Activity activity) {
        if (!sdkConfig.isCheckUpdate()) {
            Log.d("XSDK", "no update info configed in server. skip version check.");
            return false;
        }
        int serverVersionCode = sdkConfig.getVersionCode();
        int currVersionCode = ApkHelper.getVersionCode(activity, activity.getPackageName());

        Log.d(
                "XSDK",
                "curr version code from server:"
                        + serverVersionCode
                        + "; version code of apk:"
                        + currVersionCode);

        if (currVersionCode < serverVersionCode) {
            return true;
        }

        return false;
    }

    /**
     * The result of the permission query is not used; doInit runs in every case.
     */
    private void permissionCheck(Context ctx) {
        GUtils.isPermissionRequestAllow(ctx);
        doInit();
    }

    /**
     * Shown after an expired-token silent login: displays the message with one confirm button that
     * closes the dialog and opens the register/login view; not cancelable, so back or an outside
     * touch does not close it.
     */
    final void showSilentLoginFailDialog(Context context, String
            message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // setContentView follows show() because an AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.x_silent_login_fail"));
        TextView text = (TextView)window.findViewById(ResourceUtils.getResourceID(context,
                "R.id.x_login_content"));
        text.setText(message);
        final Button submit = (Button)
                window.findViewById(ResourceUtils.getResourceID(context,
                        "R.id.x_confirm_ok"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRegisterLoginView();
            }
        });
        dialog.setCancelable(false);
    }

    /**
     * Prompts for an update from the installed version name to the server's; confirming opens the
     * download URL in a browser and does not replay a deferred login, while cancelling replays it.
     * Any exception is logged and swallowed, leaving a deferred login pending.
     */
    private void showUpdateDialog(Activity activity) {
        try {
            String serverVersion = sdkConfig.getVersionName();
            String currVersion = ApkHelper.getVersionName(activity, activity.getPackageName());

            boolean isForceUpdate = sdkConfig.isForceUpdate();
            final String downloadUrl = sdkConfig.getDownloadUrl();

            Log.d(
                    "XSDK",
                    "apk update info:\n version name:"
                            + serverVersion
                            + ";force update:"
                            + isForceUpdate
                            + ";download url: "
                            + downloadUrl);

            ConfirmDialog confirmDialog =
                    new ConfirmDialog(
                            activity,
                            String.format(
                                    ResourceUtils.getString(activity, "R.string.x_check_update"),
                                    serverVersion,
                                    currVersion));
            confirmDialog.setListener(
                    new IConfirmListener() {

                        @Override
                        public void onCancel() {
                            Log.d("XSDK", "check update dialog canceled.");

                            if (loginAfterInited) {
                                loginAfterInited = false;
                                login(loginListener);
                            }
                        }

                        @Override
                        public void onConfirm() {
                            try {
                                GUtils.openBrowser(activity, downloadUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Both flags are the negation of force-update, so a forced update passes false twice
            // and a normal one passes true twice.
            confirmDialog.show(!isForceUpdate, !isForceUpdate);
        } catch (Exception e) {
            Log.e("XSDK", "check update failed with exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startFloatViewService(Activity activity) {
        try {
            FloatWindowService.getInstance().showFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callBindSuccessListener(ChannelType channelType) {
        if (userCenterListener != null) {
            userCenterListener.onBindSuccess(channelType);
        }
    }

    public void callCloseUserCenterListener(boolean isCancelLogin) {
        if (userCenterListener != null) {
            userCenterListener.onCloseUserCenter(isCancelLogin);
        }
    }

    public void callLogoutListener() {
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    /**
     * Only hides the float view; errors are printed and swallowed.
     */
    public void destroy() {
        try {
            hideFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a styled exit dialog that reports to the given listener.
     */
    public void exit(Activity activity, ISDKExitListener exitListener) {
        ExitDialog exitDialog =
                new ExitDialog(activity, ResourceUtils.getResourceID(activity, "R.style.X_AlertDialog_Exit"));
        exitDialog.setExitListener(exitListener);
        exitDialog.show();
    }

    /**
     * Exact-string membership test against tokens recorded by setOrderHandled in this process.
     */
    public boolean isOrderHandled(String purchaseToken) {
        return handledPurchaseTokens.contains(purchaseToken);
    }

    public void setOrderHandled(String purchaseToken) {
        handledPurchaseTokens.add(purchaseToken);
    }

    public Activity getActivity() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public String getBindingPhoneNumber() {
        return phoneNumber;
    }

    public Context getContext() {
        return context;
    }

    public GameUserData getGameUserData() {
        return gameUserData;
    }

    public boolean getIsGuestFirstLoginToday() {
        return isGuestFirstLoginToday;
    }

    public boolean getIsUserPrivacyAgreementChecked() {
        return isUserPrivacyAgreementChecked;
    }

    /**
     * Reduces the app language, or the device locale when the app language is empty, to one of two
     * tags. Example: "zh_TW" lowercases to "zh_tw", which contains zh and no cn, so it gives
     * "zh-TW"; "en_US" has no zh, so it gives "zh-CN"; "zh_CN" contains cn, so it gives "zh-CN".
     */
    public String getLanguageType() {
        languageType = LanguageUtils.getAppLanguage(getContext());
        if (languageType.equals("")) {
            languageType = LanguageUtils.getLocale().toString();
        }
        // Locale.ROOT keeps the lowercasing independent of the device's own locale rules.
        languageType = languageType.toLowerCase(Locale.ROOT);
        if (!languageType.contains("zh") || languageType.contains("cn")) {
            languageType = "zh-CN";
        } else {
            languageType = "zh-TW";
        }
        return languageType;
    }

    public ISDKRealNameListener getRealNameListener() {
        return realNameListener;
    }

    public int getRealnameAge() {
        return realnameAge;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public int getSubChannelID() { return subChannelID; }

    /**
     * Fixed traditional-Chinese tag, the same one getLanguageType returns for Chinese locales
     * without cn.
     */
    public String getTraditionalLanguage() {
        return "zh-TW";
    }

    public void hideFloatView() {
        FloatWindowService.getInstance().hideFloatView();
    }

    /**
     * Leaves the dialog reference in place; a dismiss that throws is printed and ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: no listener only toasts, since nothing can be called back; other null
     * arguments give INIT_FAILED; a missing x_params resource gives NOTFOUND_IO_EXP; no network
     * gives INIT_FAILED after a report. Then either consent is already settled and doInit runs, or
     * the privacy page is shown and privacyAgreementAgree continues later.
     */
    public void init(
            Activity activity,
            XConfig xConfig,
            InitSDKListener initSDKListener,
            ILogoutListener logoutListener,
            boolean isContainsPrivacySub) {
        if (initSDKListener == null) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getString(activity, "R.string.x_init_param_error"),
                    Toast.LENGTH_SHORT)
                    .show();
            Log.e("XSDK", "init failed. listener can not be null");
            return;
        }

        if (activity == null || xConfig == null || logoutListener == null) {
            Log.e("XSDK", "init failed. every param can not be null");
            initSDKListener.onFailed(StateCode.InitStateCode.INIT_FAILED);
            return;
        }
        Properties properties = null;
        try {

            properties = ResourceUtils.getProperties(activity, "R.raw.x_params");
        } catch (Exception e) {
            Log.e("XSDK", "init:", e);
            initSDKListener.onFailed(StateCode.InitStateCode.NOTFOUND_IO_EXP);
            return;
        }

        // Config, listeners and context are stored before the network check because logReport
        // below reads the config's app id and the context.
        sdkConfig = new SdkConfig(xConfig, properties);
        initListener = initSDKListener;
        this.logoutListener = logoutListener;
        this.context = activity;
        try {
            if (!GUtils.isNetworkAvailable(activity)) {
                Toast.makeText(
                        activity,
                        ResourceUtils.getString(activity, "R.string.x_no_network"),
                        Toast.LENGTH_SHORT)
                        .show();

                logReport("init_fail", "network unavailable");
                initSDKListener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                return;
            }
            boolean isAllow =
                    PrivacyAgreementUtils.isPrivacyAgreementAllow(activity);
            // Consent counts as given when the caller has no privacy step or the stored agreement
            // allows it; the flag is then recorded and init continues at once.
            if (!isContainsPrivacySub || isAllow) {
                PrivacyAgreementUtils.setPrivacyAgreementFlag();
                initSDKListener.privacyAgreeSuccess();
                permissionCheck(activity);
            } else {
                SdkManager.getInstance().setContext(activity);
                // Init pauses here; privacyAgreementAgree or privacyAgreementRefuse resume it
                // through the stored init listener.
                SdkManager.getInstance().showPrivacyAgreementView(initSDKListener, activity);
            }
        } catch (Exception e) {
            Log.e("XSDK", "init", e);
            initSDKListener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
        }
    }

    /**
     * False while the SDK's HTTP client is waiting on a request, even if can_touch is true.
     */
    public boolean isCan_touch() {
        return can_touch && !HttpClient.getInstance().isWaiting();
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isLandscape() {
        return sdkConfig.getGameCfg().isLandscape();
    }

    public boolean isLoginByRegister() {
        return isLoginByRegister;
    }

    /**
     * With the real-name check disabled this is true whatever the flag holds; with it enabled it
     * is the flag set by setRealnameAuth.
     */
    public boolean isRealnameAuth() {
        return !sdkConfig.isRealNameCheckEnabled() || realnameAuth;
    }

    public boolean isUserLogined() {
        return DataManager.getInstance().getCurrLoginedUser() != null;
    }

    public void logReport(String step) {
        logReport(step, new JSONObject());
    }

    /**
     * Wraps the message as a one-entry ext under the key reason.
     */
    public void logReport(String step, String msg) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("reason", msg);
        } catch (Exception e) {

        }
        logReport(step, ext);
    }

    /**
     * Sends a one-entry ext; a put that throws, such as for a null key, leaves ext empty and the
     * report still goes out.
     */
    public void logReport(String step, String key, String val) {
        JSONObject ext = new JSONObject();
        try {
            ext.put(key, val);
        } catch (Exception e) {

        }
        logReport(step, ext);
    }

    /**
     * Builds the report fields, flattens them to strings and posts them to /log/report without
     * waiting; the outcome is only logged. The app id is read before the try, so a call before
     * init() has built the config throws to the caller, while failures inside the try are printed
     * and swallowed.
     */
    public void logReport(String step, JSONObject ext) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
            params.put("deviceId", GUtils.getUniDeviceID(context));
            params.put("packageName", context.getPackageName());
            params.put("clientVersion", getSdkConfig().getGameCfg().getSdkVersion());
            params.put("osType", "1");
            params.put("step", step);
            params.put("ext", ext);
            params.put("reportId", getReportId());

            // Every value is flattened with toString, so ext travels as its JSON text, e.g.
            // {"reason":"network unavailable"}.
            Map<String, String> logMap = new HashMap<>();
            Iterator itr = params.keys();
            while (itr.hasNext()) {
                String k = itr.next().toString();
                logMap.put(k, params.get(k).toString());
            }

            HttpUtil.post(
                    "/log/report",
                    logMap,
                    new IHttpListener() {
                        @Override
                        public void onFailed() {
                            Log.d("XSDK", "logReport onFail");
                        }

                        @Override
                        public void onSuccess(String data) {
                            Log.d("XSDK", "logReport success:" + data);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: report, network check, store the listener, defer while init runs or retry a
     * failed init, throttle repeats, then either token-login the last user or open a login screen.
     * The outcome reaches the listener through loginSucCallBack or loginFailCallBack.
     */
    public void login(ISDKLoginListener loginListener) {
        logReport("login");
        // Without network the listener passed in is failed directly, before it is stored.
        if (!GUtils.isNetworkAvailable(context)) {
            loginListener.onFailed(StateCode.LoginStateCode.NO_NETWORK, ResourceUtils.getString(context, "R.string.x_no_network"));
            Toast.makeText(
                    context,
                    ResourceUtils.getString(context, "R.string.x_no_network"),
                    Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        // Stored before the init checks so a deferred replay and the later result callbacks use
        // this listener.
        this.loginListener = loginListener;
        if (this.loginListener == null) {
            Log.e("XSDK", "loginListener is null,please init first");
            return;
        }

        if (initing) {
            Log.d(
                    "XSDK",
                    "sdk now is initing. login will be called after inited.");
            loginAfterInited = true;
            return;
        } else {
            // After a failed init, login restarts init and waits for its answer instead of running
            // now.
            if (initFailed) {
                Log.e(
                        "XSDK",
                        "sdk init fail. try again...login will be called after inited");

                loginAfterInited = true;
                doInit();
                return;
            }
        }

        // Example: a call 500 ms after an accepted one that has not finished is ignored; at 1500
        // ms it proceeds even if operating is still set.
        if (operating && System.currentTimeMillis() - lastOperatingTime <= 1 * 1000) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }

        operating = true;
        lastOperatingTime = System.currentTimeMillis();
        // A remembered user leads to a silent token login whose result TokenLoginCallback forwards
        // to the UI thread.
        final SimpleUser lastUser = DataManager.getInstance().getLastLoginedUser(context);
        if (lastUser != null) {
            logReport("slient_login");
            LoginManager.getInstance()
                    .loginWithToken(
                            lastUser.getId(),
                            lastUser.getToken(),
                            new TokenLoginCallback(this, loginListener, lastUser));
        } else {
            // With force-bind mode closed, LoginActivity is opened for a silent guest
            // registration; otherwise the normal register/login view is shown.
            if (SdkManager.getInstance().getSdkConfig().getCloseForceBindMode()) {
                SdkManager.getInstance().logReport("guest_slient_register_login");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("fromSilentLogin", true);
                context.startActivity(intent);
            } else {
                showRegisterLoginView();
            }
        }
    }

    /**
     * Clears the throttle so a new login can start at once and posts the failure to the UI thread;
     * if account switching has cleared the listener, the failure reaches no one.
     */
    public void loginFailCallBack(final int code, final String msg) {
        this.operating = false;
        this.autoLogin = false;

        this.context.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.onFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * Records the user as current and in the remembered list, schedules a token refresh for
     * expireTime, then on the UI thread tells the listener, shows the float view and, when the
     * real-name check is on, starts the URN rule with the stored age.
     */
    public void loginSucCallBack(
            final String userId,
            final String loginType,
            final String name,
            final String password,
            final String accessToken,
            final long expireTime) {
        operating = false;
        autoLogin = true;
        // The current user is set before the UI post because showFloatView returns early when no
        // user is logged in.
        DataManager.getInstance().setCurrLoginedUser(userId, loginType, name, password, accessToken);
        DataManager.getInstance()
                .addLoginedUser(context, userId, loginType, name, password, accessToken,true);
        TokenRefresher.addRefreshTask(userId, accessToken, expireTime);

        context.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if (loginListener != null) {

                            loginListener.onSuccess(userId, name, accessToken);
                        }

                        showFloatView();

                        if (SdkManager.getInstance().getSdkConfig().isRealNameCheckEnabled()) {
                            URNRule.getInstance().startRule(realnameAge);
                        }
                    }
                });
    }

    /**
     * Clears real-name state and the current user, pauses the URN rule and hides the float view;
     * the logout listener and the tip run only if init stored a listener.
     */
    public void logout() {
        autoLogin = false;
        realnameAuth = false;
        realnameAge = 0;
        URNRule.getInstance().onGamePause();
        DataManager.getInstance().setCurrLoginedUser(null);
        hideFloatView();

        if (logoutListener != null) {
            logoutListener.onLogout();
            ResourceUtils.showTip(context, "R.string.x_auto_login_failed");
        }
    }

    /**
     * Forwards results to the pay plugin first, then to channel logins.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Process-level setup done with the Application rather than an activity: MSAHelper, logging
     * and the HTTP client; onApplicationTerminate undoes logging, the HTTP client and the global
     * timer.
     */
    public void onApplicationCreate(Application app) {

        application = app;
        MSAHelper.getInstance().initInApplication(app);

        Log.init(app);



        HttpClient.getInstance().init();
    }

    public void onApplicationTerminate() {
        Log.destroy();
        HttpClient.getInstance().destroy();
        GlobalTimer.getInstance().destroy();
    }

    public void onPause() {
        URNRule.getInstance().onGamePause();
    }

    public void onRealNameFailed() {
        Log.d("XSDK", "onRealNameFailed. in xsdk.");
        if (realNameListener != null) {
            realNameListener.onFailed();
        }
    }

    public void onRealNameSuccess(int age) {
        Log.d("XSDK", "onRealNameSuccess. in xsdk.age:" + age);
        if (realNameListener != null) {
            realNameListener.onSuccess(true, age);
        }
    }

    /**
     * Resumes pay and URN rule state, and notifies the pay plugin when the package com.xxx.sdk is
     * installed.
     */
    public void onResume() {
        PayManager.getInstance().onResume();
        URNRule.getInstance().onGameResume();
        if (ApkHelper.isApkInstalled(getContext(), "com.xxx.sdk")) {
            PayPlugin.getInstance().payPluginInstalledCallback();
        }
    }
    /**
     * Reads XSDK_CHANNEL_ID from manifest meta-data. Example: "12" sets 12; an empty or missing
     * value keeps the current id; "abc" throws NumberFormatException, which is printed, and the id
     * is kept.
     */
    public void parseSubChannelID(Context context){
        String channelID = GUtils.getMetaData(context, "XSDK_CHANNEL_ID");
        if(!TextUtils.isEmpty(channelID)) {
            try{
                subChannelID = Integer.valueOf(channelID);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards run in order: no listener returns after a log; no network toasts without calling the
     * listener; no logged-in user shows a tip and starts login with the stored login listener,
     * without retrying the payment; an empty product id fails with PAY_FAILED; a throttled repeat
     * is ignored. Otherwise the listener is stored and PayManager takes over.
     */
    public void pay(Activity activity, PayOrder order, ISDKPayListener payListener) {
        if (payListener == null) {
            Log.e("XSDK", "ISDKPayListener can not be null");
            return;
        }
        if (!GUtils.isNetworkAvailable(activity)) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getString(activity, "R.string.x_no_network"),
                    Toast.LENGTH_SHORT)
                    .show();

            return;
        }
        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            ResourceUtils.showTip(activity, "R.string.x_pay_login_tip");
            login(loginListener);
            return;
        }

        if (TextUtils.isEmpty(order.getProductID())) {
            Log.e("XSDK", "productID can not be empty. please fix it");
            payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
            return;
        }

        // The throttle is shared with login(), so a login started under a second ago also blocks
        // payment, and the reverse.
        if (operating && System.currentTimeMillis() - lastOperatingTime <= 1 * 1000) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }

        lastOperatingTime = System.currentTimeMillis();
        this.operating = true;
        this.payListener = payListener;
        PayManager.getInstance().pay(activity, order, payListener);
    }

    /**
     * Clears the throttle, hides progress and drops the stored listener, so through these two
     * callbacks a pay listener hears at most one result.
     */
    public void payFailCallback(int code) {
        operating = false;
        SdkManager.getInstance().hideProgress();

        if (payListener != null) {
            payListener.onFailed(code);
        }
        payListener = null;
    }

    public void paySucCallback(String msg) {
        operating = false;
        SdkManager.getInstance().hideProgress();

        if (payListener != null) {
            payListener.onSuccess(msg);
        }
        payListener = null;
    }

    /**
     * Drops the game's login listener, so later login results from the opened page reach no
     * listener until login() stores one again; the page is the web login panel marked as an
     * account switch.
     */
    public void phoneLogin() {
        autoLogin = false;
        loginListener = null;
        SdkManager.getInstance().hideFloatView();
        Intent intent = new Intent(SdkManager.getInstance().getActivity(), UserCenterActivity
                .class);
        intent.putExtra("title", ResourceUtils.getString(getActivity(), "R.string.x_login_des"));
        intent.putExtra("url", Constants.getStaticURL("/xsdk_login_android_bro.html"));
        intent.putExtra("fromSwitchAccount", true);
        intent.putExtra("reportStep", "user_center_panel");
        SdkManager.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Continues init after consent only if init() stored its listener; permissionCheck then calls
     * doInit with the stored context.
     */
    public void privacyAgreementAgree() {
        if (initListener != null) {
            initListener.privacyAgreeSuccess();
            permissionCheck(getInstance().getContext());
        }
    }

    public void privacyAgreementRefuse() {
        if (initListener != null) {
            initListener.privacyAgreeFail();
        }
    }

    /**
     * Requests an SMS code; the result is only logged.
     */
    public void reqSmsCode(String phoneNumber) {
        LoginManager.getInstance()
                .sendSMS(
                        phoneNumber,
                        new ISDKListener() {
                            @Override
                            public void onFailed(int code) {
                                Log.e("XSDK", "sendSms failed");
                            }

                            @Override
                            public void onSuccess() {
                                Log.d("XSDK", "sendSms success");
                            }
                        });
    }

    /**
     * Same request, with the outcome reported under a step chosen by panel and isChangePhone.
     * Example: panel show_visitor_panel with isChangePhone true reports
     * send_change_account_sms_fail on failure; first_login_panel ignores isChangePhone; any other
     * panel reports nothing.
     */
    public void reqSmsCode(String phoneNumber, final String panel, final boolean isChangePhone) {
        LoginManager.getInstance()
                .sendSMS(
                        phoneNumber,
                        new ISDKListener() {
                            @Override
                            public void onFailed(int code) {
                                switch (panel) {
                                    case "user_center_panel": {
                                        if (!isChangePhone) {
                                            SdkManager.getInstance()
                                                    .logReport("uc_send_user_bind_sms_fail");
                                        } else {
                                            SdkManager.getInstance()
                                                    .logReport("uc_send_change_account_sms_fail");
                                        }
                                        break;
                                    }
                                    case "show_visitor_panel": {
                                        if (!isChangePhone) {
                                            SdkManager.getInstance()
                                                    .logReport("send_user_bind_sms_fail");
                                        } else {
                                            SdkManager.getInstance()
                                                    .logReport("send_change_account_sms_fail");
                                        }
                                        break;
                                    }
                                    case "first_login_panel": {
                                        SdkManager.getInstance().logReport("send_sms_fail");
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                Log.e("XSDK", "sendSms failed");
                            }

                            @Override
                            public void onSuccess() {
                                switch (panel) {
                                    case "user_center_panel": {
                                        if (!isChangePhone) {
                                            SdkManager.getInstance()
                                                    .logReport("uc_send_user_bind_sms_success");
                                        } else {
                                            SdkManager.getInstance()
                                                    .logReport(
                                                            "uc_send_change_account_sms_success");
                                        }
                                        break;
                                    }
                                    case "show_visitor_panel": {
                                        if (!isChangePhone) {
                                            SdkManager.getInstance()
                                                    .logReport("send_user_bind_sms_success");
                                        } else {
                                            SdkManager.getInstance()
                                                    .logReport("send_change_account_sms_success");
                                        }
                                        break;
                                    }
                                    case "first_login_panel": {
                                        SdkManager.getInstance().logReport("send_sms_success");
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                Log.d("XSDK", "sendSms success");
                            }
                        });
    }

    public void setBindingPhoneNumber(String number) {
        Log.d("XSDK", "set phone number :" + number);
        phoneNumber = number;
    }

    public void setCan_touch(boolean can_touch) {
        this.can_touch = can_touch;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setGuest(boolean guest) {
        this.isGuest = guest;
    }

    public void setIsGuestFirstLoginToday(boolean firstLoginToday) {
        Log.d("XSDK", "is first login today :" + firstLoginToday);
        isGuestFirstLoginToday = firstLoginToday;
    }

    public void setIsUserPrivacyAgreementChecked(boolean checked) {
        Log.d("XSDK", "is UserPrivacyAgree :" + checked);
        isUserPrivacyAgreementChecked = checked;
    }

    /**
     * Only the exact tag zh-CN selects simplified Chinese; any other value selects traditional.
     * The tag goes to HttpClient and the locale to the app language.
     */
    public void setLanguageType(String languageType) {
        this.languageType = languageType;
        Locale locale =
                languageType.equals("zh-CN") ? Locale.SIMPLIFIED_CHINESE :
                        Locale.TRADITIONAL_CHINESE;
        HttpClient.getInstance().setLanguageType(languageType);
        LanguageUtils.setAppLanguage(getInstance().getContext(), locale);
    }

    public void setLoginByRegisterSign(boolean loginByRegister) {
        isLoginByRegister = loginByRegister;
    }

    /**
     * Lets other code set or clear the login/pay throttle directly.
     */
    public void setOperating(boolean operating) {
        this.operating = operating;
    }

    public void setPayListener(ISDKPayListener payListener) {
        this.payListener = payListener;
    }

    public void setRealNameListener(ISDKRealNameListener listener) {
        this.realNameListener = listener;
    }

    /**
     * Also hands the age to the URN rule, which loginSucCallBack starts with this stored value.
     */
    public void setRealnameAge(int age) {
        realnameAge = age;
        URNRule.getInstance().updateAge(age);
    }

    public void setRealnameAuth(boolean auth) {
        Log.d("XSDK", "set real name :" + auth);
        realnameAuth = auth;
    }

    public void setSdkConfig(SdkConfig config) {
        this.sdkConfig = config;
    }

    public void setSubChannelID(int subChannelID) { this.subChannelID = subChannelID; }

    /**
     * On the UI thread, opens the user-center web page for the current user, or shows a need-login
     * tip when no user is logged in; unlike showUserCenterView it leaves the user-center listener
     * as it is.
     */
    public void showBindPhoneView() {
        getActivity()
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SimpleUser currUser =
                                        DataManager.getInstance().getCurrLoginedUser();
                                if (currUser == null) {
                                    ResourceUtils.showTip(context, "R.string.x_need_login");

                                    return;
                                }

                                String serverUrl =
                                        Constants.getStaticURL("/m_bind_android_new_bro.html");
                                String appId =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppId();
                                String appKey =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppKey();
                                String userId = currUser.getId();
                                String token = currUser.getToken();

                                // The page gets the identity in its query: gameId, uid, token,
                                // appKey and fromPlatform=1.
                                String url =
                                        serverUrl
                                                + "?gameId="
                                                + appId
                                                + "&uid="
                                                + userId
                                                + "&token="
                                                + token
                                                + "&appKey="
                                                + appKey
                                                + "&fromPlatform=1";

                                // the query carries the token and app key, so only the page is logged
                                Log.d("XSDK", "user center url:" + serverUrl);
                                String title =
                                        ResourceUtils.getString(
                                                context, "R.string.x_usercenter");
                                Intent intent =
                                        new Intent(
                                                SdkManager.getInstance().getActivity(),
                                                UserCenterActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                intent.putExtra("reportStep", "user_center_panel");

                                SdkManager.getInstance().getActivity().startActivity(intent);
                            }
                        });
    }

    /**
     * Needs both a context and a logged-in user; loginSucCallBack calls it again after login, so
     * an early call is simply skipped.
     */
    @SuppressLint("NewApi")
    public void showFloatView() {
        if (context == null) {
            Log.e("XSDK", "showFloatView failed. context is null");
            return;
        }

        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            Log.w("XSDK", "floatview will be showed after login");
            return;
        }

        Log.d("XSDK", "now to show float view...");

        startFloatViewService(context);
    }

    /**
     * Asks the one-click channel for a token; each failure path, whether getting the token, the
     * one-click login, or an exception while starting, ends on the web login panel. A successful
     * login hides progress, reports whether it registered a new account, shows a tip and finishes
     * through loginSucCallBack.
     */
    public void showPhoneOneClickPanel() {
        try {
            aliOneClickChannel.getToken(
                    context,
                    new IChannelLoginListener() {
                        @Override
                        public void onFailed(int code, String msg) {
                            String loginUrl = Constants.getStaticURL(
                                    "/xsdk_login_android_bro.html");
                            Intent intent = new Intent(SdkManager.getInstance()
                                    .getActivity(), UserCenterActivity.class);
                            intent.putExtra("url", loginUrl);
                            intent.putExtra("reportStep", "first_login_panel");
                            SdkManager.getInstance().getActivity().startActivity(intent);
                        }

                        @Override
                        public void onSuccess(String token) {
                            LoginManager.getInstance()
                                    .loginWithPhoneOneClick(
                                            GUtils.getUniDeviceID(context),
                                            token,
                                            new ILoginListener() {
                                                @Override
                                                public void onFailed(int code, String msg) {
                                                    // The failure is reported with its code, message and
                                                    // a channel tag, then the tip is posted to the UI
                                                    // thread before the web login panel opens.
                                                    try {
                                                        JSONObject reason = new JSONObject();
                                                        reason.put(
                                                                "reason",
                                                                "code:" + code + " msg:" + msg);
                                                        reason.put("channel", "ALI");
                                                        SdkManager.getInstance()
                                                                .logReport(
                                                                        "phone_one_click_login_fail",
                                                                        reason);
                                                        SdkManager.getInstance().hideProgress();
                                                        context.runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ResourceUtils.showTip(
                                                                                context,
                                                                                "R.string.x_one_click_failed");
                                                                    }
                                                                });
                                                        String loginUrl =
                                                                Constants.getStaticURL(
                                                                        "/xsdk_login_android_bro.html");
                                                        Intent intent =
                                                                new Intent(
                                                                        getActivity(),
                                                                        UserCenterActivity.class);
                                                        intent.putExtra("url", loginUrl);
                                                        intent.putExtra(
                                                                "reportStep", "first_login_panel");
                                                        SdkManager.getInstance()
                                                                .getActivity()
                                                                .startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(
                                                        final String userId,
                                                        final String name,
                                                        final String accessToken,
                                                        final long expireTime) {
                                                    // Success work runs on the UI thread because it
                                                    // dismisses the progress dialog, shows a tip and
                                                    // reaches the float view.
                                                    getActivity()
                                                            .runOnUiThread(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            SdkManager.getInstance()
                                                                                    .hideProgress();
                                                                            if (SdkManager
                                                                                    .getInstance()
                                                                                    .isLoginByRegister()) {
                                                                                SdkManager.getInstance()
                                                                                        .logReport(
                                                                                                "phone_one_click_login_success_with_auto_register");
                                                                            } else {
                                                                                SdkManager.getInstance()
                                                                                        .logReport(
                                                                                                "phone_one_click_login_success_with_login");
                                                                            }

                                                                            ResourceUtils
                                                                                    .showTip(
                                                                                            getActivity(),
                                                                                            "R.string.x_login_suc");

                                                                            // Only the password is taken from DataManager's
                                                                            // current user; loginSucCallBack then replaces the
                                                                            // current user with these values, passing the
                                                                            // literal login type "2".
                                                                            SimpleUser user =
                                                                                    DataManager
                                                                                            .getInstance()
                                                                                            .getCurrLoginedUser();
                                                                            SdkManager.getInstance()
                                                                                    .loginSucCallBack(
                                                                                            userId,
                                                                                            "2",
                                                                                            name,
                                                                                            user
                                                                                                    .getPassword(),
                                                                                            accessToken,
                                                                                            expireTime);
                                                                        }
                                                                    });
                                                }
                                            });
                        }
                    });

        } catch (Exception e) {
            // Falls back to the same web login panel as the callback failure paths.
            e.printStackTrace();
            String loginUrl = Constants.getStaticURL("/xsdk_login_android_bro.html");
            Intent intent = new Intent(getInstance().getActivity(), UserCenterActivity.class);
            intent.putExtra("url", loginUrl);
            intent.putExtra("reportStep", "first_login_panel");
            getInstance().getActivity().startActivity(intent);
        }
    }

    /**
     * Opens PrivacyAgreementActivity on the privacy tip page, started from the context stored by
     * init() rather than the one passed in.
     */
    public void showPrivacyAgreementView(
            InitSDKListener initSDKListener, Context context) {
        String privacyAgreementUrl =
                Constants.getStaticURL("/xsdk_privacy_protect_tip_bro.html");
        Intent intent = new Intent(context, PrivacyAgreementActivity.class);
        Log.d("XSDK", "showPrivacyAgreementView: " + privacyAgreementUrl);

        intent.putExtra("url", privacyAgreementUrl);
        getInstance().getContext().startActivity(intent);
    }

    /**
     * Any earlier dialog is dismissed and discarded first, so only one stays tracked; isShowShade
     * picks the masked style. Exceptions are printed and swallowed.
     */
    public void showProgress(Context context, boolean isShowShade) {
        try {
            if (progressDialog != null) {

                hideProgress();
                progressDialog = null;
            }

            if (isShowShade) {
                progressDialog =
                        new SimpleProgressDialog(
                                context,
                                ResourceUtils.getResourceID(
                                        context, "R.style.x_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }

            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a listener so that closing the panel with isCancelLogin true fails login with
     * LOGIN_CANCEL, then shows either the one-click flow or the web login panel as the config
     * chooses.
     */
    public void showRegisterLoginView() {
        userCenterListener =
                new IShowUserCenterListener() {
                    @Override
                    public void onBindSuccess(ChannelType channelType) {
                    }

                    @Override
                    public void onCloseUserCenter(boolean isCancelLogin) {
                        // A close that does not cancel login leaves the pending login to finish
                        // through other callbacks.
                        if (isCancelLogin) {
                            SdkManager.getInstance()
                                    .loginFailCallBack(
                                            StateCode.LoginStateCode.LOGIN_CANCEL,
                                            "close register login panel cancel login");
                        }
                    }
                };
        String url;
        // A new channel object is created and initialised on every call before the one-click panel
        // uses it.
        if (SdkManager.getInstance().getSdkConfig().isOpenPhoneOneClickLogin()) {
            aliOneClickChannel = new AliOneClickChannel();
            aliOneClickChannel.init();
            showPhoneOneClickPanel();
        } else {
            url = Constants.getStaticURL("/xsdk_login_android_bro.html");
            Intent intent =
                    new Intent(getInstance().getActivity(), UserCenterActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("reportStep", "first_login_panel");
            getInstance().getActivity().startActivity(intent);
        }
    }

    /**
     * Clears the user-center listener so closing this page cannot fail a login, then opens the
     * tourist binding page on the UI thread with roleId as an extra and no query string.
     */
    public void showTouristBindingView(final String roleId) {
        userCenterListener = null;
        getActivity()
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SimpleUser currUser =
                                        DataManager.getInstance().getCurrLoginedUser();
                                String serverUrl =
                                        Constants.getStaticURL(
                                                "/xsdk_tourist_bind_page_bro.html");
                                String appId =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppId();
                                String appKey =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppKey();

                                Log.d("XSDK", "user center url:" + serverUrl);
                                String title =
                                        ResourceUtils.getString(
                                                context, "R.string.x_usercenter");
                                Intent intent =
                                        new Intent(
                                                SdkManager.getInstance().getActivity(),
                                                UserCenterActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", serverUrl);
                                intent.putExtra("roleId", roleId);
                                intent.putExtra("reportStep", "show_visitor_panel");
                                SdkManager.getInstance().getActivity().startActivity(intent);
                            }
                        });
    }

    /**
     * Clears the user-center listener, then on the UI thread opens the user-center page, or shows
     * a need-login tip when there is no current user.
     */
    public void showUserCenterView() {
        userCenterListener = null;
        getActivity()
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SimpleUser currUser =
                                        DataManager.getInstance().getCurrLoginedUser();
                                if (currUser == null) {
                                    ResourceUtils.showTip(context, "R.string.x_need_login");

                                    return;
                                }

                                String serverUrl =
                                        Constants.getStaticURL("/m_bind_android_new_bro.html");
                                String appId =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppId();
                                String appKey =
                                        SdkManager.getInstance()
                                                .getSdkConfig()
                                                .getGameCfg()
                                                .getAppKey();
                                String userId = currUser.getId();
                                String token = currUser.getToken();

                                String url =
                                        serverUrl
                                                + "?gameId="
                                                + appId
                                                + "&uid="
                                                + userId
                                                + "&token="
                                                + token
                                                + "&appKey="
                                                + appKey
                                                + "&fromPlatform=1";

                                // the query carries the token and app key, so only the page is logged
                                Log.d("XSDK", "user center url:" + serverUrl);
                                String title =
                                        ResourceUtils.getString(
                                                context, "R.string.x_usercenter");
                                Intent intent =
                                        new Intent(
                                                SdkManager.getInstance().getActivity(),
                                                UserCenterActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                intent.putExtra("reportStep", "user_center_panel");

                                SdkManager.getInstance().getActivity().startActivity(intent);
                            }
                        });
    }

    public void showUserCenterView(IShowUserCenterListener listener) {
        showUserCenterView();
        // Assigned after the call because showUserCenterView() clears the listener synchronously;
        // swapping the two lines would leave it null.
        userCenterListener = listener;
    }

    /**
     * Forwards the data to LoginManager, keeps it, and may show the tourist binding page. Example:
     * flag set and op enter-game shows the page; flag set with any other op shows nothing; either
     * way the flag is cleared, so one setting of the flag yields at most one page.
     */
    public void submitGameData(
            Activity activity, GameUserData gameUserData, ISDKListener listener) {
        LoginManager.getInstance().submitGameData(activity, gameUserData, listener);
        this.gameUserData = gameUserData;

        if (gameUserData.getOpType().intValue() == GameUserData.OP_ENTER_GAME) {
            if (SdkManager.getInstance().getIsGuestFirstLoginToday()) {
                showTouristBindingView(gameUserData.getRoleID());
            }
        }
        SdkManager.getInstance().setIsGuestFirstLoginToday(false);
    }

    /**
     * Same as phoneLogin without a title: drops the login listener, hides the float view and opens
     * the web login panel as an account switch reported from user_center_panel.
     */
    public void switchAccount() {
        autoLogin = false;
        loginListener = null;
        SdkManager.getInstance().hideFloatView();
        String url = Constants.getStaticURL("/xsdk_login_android_bro.html");
        Intent intent = new Intent(SdkManager.getInstance().getActivity(), UserCenterActivity
                .class);
        intent.putExtra("url", url);
        intent.putExtra("fromSwitchAccount", true);
        intent.putExtra("reportStep", "user_center_panel");
        SdkManager.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Same as switchAccount(), with the caller choosing the report step.
     */
    public void switchAccount(String reportStep) {
        autoLogin = false;
        loginListener = null;
        SdkManager.getInstance().hideFloatView();
        String url = Constants.getStaticURL("/xsdk_login_android_bro.html");
        Intent intent = new Intent(SdkManager.getInstance().getActivity(), UserCenterActivity
                .class);
        intent.putExtra("url", url);
        intent.putExtra("fromSwitchAccount", true);
        intent.putExtra("reportStep", reportStep);
        SdkManager.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Backing field for getInstance(), null until the first call.
     */
    private static SdkManager sInstance = null;
}
