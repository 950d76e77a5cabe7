/*
 * Hosts a WebView account panel (user center, visitor bind panel or first login panel) and exposes
 * a JavaScript bridge named "platform" that page scripts use to start channel login and binding,
 * phone login and binding, SMS requests, coin payments and analytics reports. onCreate reads the
 * intent extras, logs a "show" event for the panel given by the reportStep extra, then builds the
 * WebView; when a page finishes loading, initial values are pushed back into it through
 * callJsScript. Most bridge methods choose an event name from endOfReportStep and isSwitchAccount,
 * delegate the work to ChannelManager, LoginManager, SdkManager or PayPlugin, and in their
 * callbacks hide the progress, show a tip, finish the activity and notify SdkManager's close,
 * login, bind or logout listeners. Bridge methods run on the WebView's background bridge thread,
 * so their UI work is posted with runOnUiThread.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.LanguageUtils;

import org.json.JSONObject;

/**
 * Full-screen panel whose whole lifetime is driven by intent extras and by calls from the loaded
 * page. It ends through the page's bridge calls, through the title-bar buttons in initTitle, or
 * when the page fails to load; the system back key is ignored.
 */
public class UserCenterActivity extends Activity {
    private WebView webview;
    private String title;
    /**
     * Page address from the "url" extra; it is loaded once in initWebView and is also sent, whole
     * or with its query stripped, in the show event.
     */
    private String url;
    /**
     * Value of the "reportStep" extra. The switches in this class recognise "user_center_panel",
     * "show_visitor_panel" and "first_login_panel"; any other value matches no case, so no event
     * is logged. The extra must be present, because a Java switch on a null String throws
     * NullPointerException, and onCreate switches on it straight away.
     */
    private String endOfReportStep;
    /**
     * Starts from the "fromSwitchAccount" extra, but the page can flip it through
     * logReportUCChangeAccount and logReportCloseChangeAccountPanel. Some methods re-read the
     * original extra from the intent instead, so the field and the extra can disagree after such a
     * flip.
     */
    private boolean isSwitchAccount;
    /**
     * Optional role ID from the "roleId" extra; it is sent to the visitor panel's page only when
     * it is not null.
     */
    private String roleId;
    /**
     * Makes the visitor panel's one-time setup in onPageFinished run on the first finished load
     * only; in-page navigation triggers later loads that skip it.
     */
    private boolean firstLoadSuccess = false;

    /**
     * Runs a script in the page on the UI thread of SdkManager's activity, not on this activity's
     * own thread, so it may be called from bridge threads and from SDK callbacks. Every caller
     * passes a "javascript:" string. loadUrl needs that prefix, and evaluateJavascript parses it
     * as a JavaScript statement label, so the same string works on both API paths.
     */
    private void callJsScript(String script) {
        Log.d("XSDK","call js :" + script);
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Any result the script returns is only logged; callers never receive it.
                        webview.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                Log.d("XSDK","call js receive value:" + s);
                            }
                        });
                    } else {
                        // Before KITKAT only the "javascript:" URL route exists, and it gives no
                        // return value.
                        webview.loadUrl(script);
                    }
                } catch (Exception e) {
                    // Exceptions, such as the WebView not being built yet, are logged and dropped,
                    // so a failed script never reaches the caller.
                    Log.d("XSDK","call js catch error:" + e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initWebView, because ResourceUtils.getView looks the
        // WebView up in the content view that is set here.
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this,"R.layout.x_usercenter_webview"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        endOfReportStep = intent.getStringExtra("reportStep");
        roleId = intent.getStringExtra("roleId");
        isSwitchAccount = intent.getBooleanExtra("fromSwitchAccount",false);
        // Logs which panel was opened. For example, with reportStep "show_visitor_panel" and
        // fromSwitchAccount true, the event is "show_change_account_panel" with the full url.
        switch (endOfReportStep) {
            case "user_center_panel":
                if (!isSwitchAccount) {
                    // Only this event strips the query string: "page?uid=7" is split on the
                    // literal '?' (escaped for the regex) and index 0 gives "page". With no '?',
                    // the whole url is kept.
                    SdkManager.getInstance().logReport("show_user_center_panel","url",url.split("\\?")[0]);
                } else {
                    SdkManager.getInstance().logReport("uc_show_change_account_panel","url",url);
                }
                break;
            case "show_visitor_panel":
                if (!isSwitchAccount) {
                    SdkManager.getInstance().logReport("show_user_bind_panel","url",url);
                } else {
                    SdkManager.getInstance().logReport("show_change_account_panel","url",url);
                }
                break;
            // The first login panel logs one event whatever the switch-account flag says.
            case "first_login_panel":
                SdkManager.getInstance().logReport("show_first_login_panel","url",url);
                break;
        }
        Log.d("XSDK", "user center title:" + title + ";url:" + url);
        // The WebView is built only after every field above is set, because its page hooks read
        // endOfReportStep, roleId and firstLoadSuccess.
        initWebView();
    }

    /**
     * Shows the title bar and wires its two buttons. Back walks the WebView history first and
     * closes the panel only when no history is left. Back-to-game closes at once; both close
     * through finishPage, so the close event and the close listener fire.
     */
    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) ResourceUtils.getView(UserCenterActivity.this,"R.id.x_u_titlebar");
        titleBar.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) ResourceUtils.getView(this,"R.id.x_u_title");
        titleText.setText(title);
        LinearLayout backbtn = (LinearLayout) ResourceUtils.getView(UserCenterActivity.this,"R.id.x_u_back");
        LinearLayout backgamebtn = (LinearLayout) ResourceUtils.getView(UserCenterActivity.this,"R.id.x_u_backgame");

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }
            }
        });
        backgamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void initWebView() {
        // Looks up the WebView by resource name, configures it, attaches the bridge and the hooks,
        // and then loads url.
        webview = (WebView) ResourceUtils.getView(this,"R.id.x_u_webaccount");
        WebSettings settings = webview.getSettings();
        // JavaScript must be on, or neither the page's calls into "platform" nor callJsScript
        // would run.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes every load fetch the page fresh from the network instead of from the
        // HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);
        // Exposes a new JsCallInterface to the page as window.platform; each @JavascriptInterface
        // method below becomes callable from page script.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
                // Shows SdkManager's progress while a page loads; onPageFinished or
                // onReceivedError takes it down.
                SdkManager.getInstance().showProgress(UserCenterActivity.this,false);
            }
            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
                // Every panel except the first login panel asks the page to show its close button.
                if (!endOfReportStep.equals("first_login_panel")) {
                    callJsScript("javascript:handleShowClosebutton('true')");
                }
                // Sends the OS type and, if present, the role ID to the visitor panel's page once.
                // JSONObject.quote turns the ID into a double-quoted, escaped JavaScript string:
                // a"b becomes "a\"b", which keeps the call well formed.
                if (endOfReportStep.equals("show_visitor_panel") && !firstLoadSuccess) {
                    callJsScript("javascript:getOsType('android')");
                    if (roleId!=null) {
                        callJsScript("javascript:getRoleId("+JSONObject.quote(roleId)+")");
                    }
                    firstLoadSuccess = true;
                }
            }
            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                Toast.makeText(UserCenterActivity.this, ResourceUtils.getString(UserCenterActivity.this, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                finish();
                switch (endOfReportStep) {
                    case "user_center_panel":
                        if (isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_close_change_account_panel", "show login panel fail");
                        }
                        break;
                    case "show_visitor_panel":
                        if (isSwitchAccount) {
                            SdkManager.getInstance().logReport("close_change_account_panel", "show login panel fail");
                        }
                        break;
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("close_first_login_panel","show login panel fail");
                        break;
                }
                SdkManager.getInstance().callCloseUserCenterListener(false);
            }

        }));
        // Page alert() calls become SDK tips. confirm() must be called, or the page's alert call
        // would never return.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(UserCenterActivity.this,message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        // Colour 0 is fully transparent ARGB, so whatever lies behind the WebView shows through
        // until the page paints.
        webview.setBackgroundColor(0);
        // Loading comes last, so the client, chrome client and bridge are already in place for the
        // first page.
        webview.loadUrl(url);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bridge object exposed to the page as "platform". Its methods run on the WebView's bridge
     * thread, so toasts, tips and finish sequences that touch views are posted with runOnUiThread.
     * Callbacks from ChannelManager and LoginManager may arrive on any thread.
     */
    public class JsCallInterface{

        /**
         * Channel most recently chosen through bindByChannel, loginByChannel, loginWithPhoneCode
         * or bindWithPhoneCode. It is null until one of those runs. thirdLoginByRegister and
         * registerBindViewClose depend on it, and some bind callbacks read it instead of their own
         * channel argument.
         */
        private String channelType;
        @JavascriptInterface
        public void getAutoCheckProtoConfig() {
            Boolean curAutoCheckProtoConfig = SdkManager.getInstance().getIsUserPrivacyAgreementChecked();
            callJsScript("javascript:getAutoCheckProtoConfig('"+curAutoCheckProtoConfig+"')");
        }

        @JavascriptInterface
        public void toLoginPage() {
            try  {
                String[] channelKeys = ChannelManager.getInstance().getChannelKeys();
                for (String channelKey : channelKeys) {
                    if (ChannelManager.getInstance().isBindChannel(channelKey)) {
                        break;
                    }
                }
                switch (endOfReportStep) {
                    case "user_center_panel":
                        SdkManager.getInstance().logReport("uc_change_account");
                        break;
                    case "show_visitor_panel":
                        SdkManager.getInstance().logReport("change_account");
                        break;
                }
                SdkManager.getInstance().switchAccount(endOfReportStep);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        @JavascriptInterface
        public void showTips(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UserCenterActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void switchAccount() {
            try{
                SdkManager.getInstance().switchAccount();
                UserCenterActivity.this.finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void continueGame(){
            try{
                close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void close() {
            Log.d("XSDK","close");
            finish();
            switch (endOfReportStep) {
                case "user_center_panel":
                    if (!isSwitchAccount) {
                        SdkManager.getInstance().logReport("close_user_center_panel");
                    } else {
                        SdkManager.getInstance().logReport("uc_close_change_account_panel");
                    }
                    break;
                case "show_visitor_panel":
                    if (!isSwitchAccount) {
                        SdkManager.getInstance().logReport("continue_game");
                    } else {
                        SdkManager.getInstance().showTouristBindingView(SdkManager.getInstance().getGameUserData().getRoleID());
                        SdkManager.getInstance().logReport("close_change_account_panel");
                    }
                    break;
            }
            SdkManager.getInstance().callCloseUserCenterListener(true);
        }

        @JavascriptInterface
        public boolean handleShowCloseButton() {
            return UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false);
        }


        @JavascriptInterface
        public String getSdkLanguage() {
            return SdkManager.getInstance().getLanguageType();
        }

        @JavascriptInterface
        public boolean isBindChannel(String channel) {
            return ChannelManager.getInstance().isBindChannel(channel);
        }

        @JavascriptInterface
        public void bindByChannel(String channel) {
            channelType = channel;
            if (channel.equals(ChannelType.PHONE.name())) {
                SdkManager.getInstance().showBindPhoneView();
                finish();
            } else {
                Log.d("XSDK","bind by channel: "+channel);
                SdkManager.getInstance().showProgress(UserCenterActivity.this,true);
                switch (endOfReportStep) {
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_click_" + channel.toLowerCase() + "_user_bind");
                        } else {
                            SdkManager.getInstance().logReport("uc_click_" + channel.toLowerCase() + "_change_account_btn");
                        }
                        break;
                    case "show_visitor_panel":
                        if (!isSwitchAccount) {
                            // The visitor panel events also carry the channel as a parameter; the
                            // user center events carry none.
                            SdkManager.getInstance().logReport("click_" + channel.toLowerCase() + "_user_bind","channel",channel);
                        } else {
                            SdkManager.getInstance().logReport("click_" + channel.toLowerCase() + "_change_account_btn","channel",channel);
                        }
                        break;
                }
                ChannelManager.getInstance().loadToken(UserCenterActivity.this,channel,endOfReportStep,isSwitchAccount,false, new IChannelLoginListener() {
                    @Override
                    public void onSuccess(String code) {
                        // A channel code alone does not bind anything; the binding happens only
                        // once the server accepts it here.
                        LoginManager.getInstance().bindChannel(channel,code,new IChannelBindListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The UI steps run together on the UI thread.
                                        // ChannelType.valueOf needs channel to match an enum
                                        // constant name exactly, including case, or it throws
                                        // IllegalArgumentException.
                                        UserCenterActivity.this.finish();
                                        SdkManager.getInstance().hideProgress();
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_bind_suc");
                                        SdkManager.getInstance().callBindSuccessListener(ChannelType.valueOf(channel));
                                    }
                                });
                                // Success reports run on the callback's thread, next to the posted
                                // UI work. The user center in switch-account mode logs nothing
                                // here, and its non-switch event reads the shared channelType
                                // field instead of channel.
                                switch (endOfReportStep) {
                                    case "user_center_panel":
                                        if (!isSwitchAccount) {
                                            SdkManager.getInstance().logReport("uc_"+channelType.toLowerCase()+"_user_bind_success");
                                        }
                                        break;
                                    case "show_visitor_panel":
                                        if (!isSwitchAccount) {
                                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_success","channel",channel);
                                        } else {
                                            SdkManager.getInstance().logReport(channel.toLowerCase() + "_change_account","channel",channel);
                                        }
                                        break;
                                }
                            }
                            @Override
                            public void onFailed(int code, String message) {
                                // The reason string joins code and message: code 3 with message
                                // "x" gives "code:3 msg:x". A put failure is ignored, so params
                                // may end up partly filled.
                                final JSONObject params =  new JSONObject();
                                try {
                                    params.put("reason","code:"+code+" msg:"+message);
                                    params.put("channel",channel);
                                }catch (Exception e){
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Codes outside the four known ones fall back to a generic
                                        // network-failure tip. The progress is hidden in every
                                        // case.
                                        if (code == StateCode.BindStateCode.USER_NOT_REGISTER) {
                                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_verify_fail");
                                        } else if (code == StateCode.BindStateCode.BIND_RESULT_FAILED) {
                                            ResourceUtils.showTipStr(UserCenterActivity.this,message);
                                        } else if (code == StateCode.BindStateCode.NET_FAILED) {
                                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_no_network");
                                        } else if (code == StateCode.BindStateCode.FUNC_ERROR) {
                                            ResourceUtils.showTipStr(UserCenterActivity.this,"bind error: "+message);
                                        } else {
                                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_network_failed");
                                        }
                                        SdkManager.getInstance().hideProgress();
                                    }
                                });
                                // Only the visitor panel logs bind failures in switch-account
                                // mode, and that event carries just the channel, not the reason.
                                switch (endOfReportStep) {
                                    case "show_visitor_panel":
                                        if (isSwitchAccount) {
                                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_fail","channel",channel);
                                        } else {
                                            SdkManager.getInstance().logReport(channel.toLowerCase() + "_user_bind_fail", params);
                                        }
                                        break;
                                    case "user_center_panel":
                                        if (!isSwitchAccount) {
                                            SdkManager.getInstance().logReport("uc_"+channelType.toLowerCase()+"_user_bind_fail", params);
                                        }
                                        break;
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailed(int code, String message) {
                        // The channel step itself failed, so no bind was attempted. The tip is
                        // assembled from two string resources around the lower-cased channel name.
                        Log.d("XSDK","channel bind fail code:"+code+" msg:"+message);
                        final JSONObject params = new JSONObject();
                        try {
                            params.put("reason","get token error code:"+code+" msg:"+message).put("channel",channel);
                        }catch (Exception e) {

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String displayMsg = ResourceUtils.getString(UserCenterActivity.this,"R.string.x_bind")+channel.toLowerCase()+ResourceUtils.getString(UserCenterActivity.this,"R.string.x_bind_failed");
                                ResourceUtils.showTipStr(UserCenterActivity.this,displayMsg);
                                SdkManager.getInstance().hideProgress();
                            }
                        });
                        switch (endOfReportStep) {
                            case "user_center_panel":
                                if (!isSwitchAccount) {
                                    SdkManager.getInstance().logReport("uc_"+channelType.toLowerCase()+"_user_bind_fail", params);
                                }
                                break;
                            case "show_visitor_panel":
                                if (isSwitchAccount) {
                                    SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_fail","channel",channel);
                                } else {
                                    SdkManager.getInstance().logReport(channel.toLowerCase() + "_user_bind_fail", params);
                                }
                                break;
                        }
                    }
                });
            }
        }


        @JavascriptInterface
        public void loginByChannel(String channel) {
            channelType = channel;
            if (channel.equals(ChannelType.PHONE.name())) {
                SdkManager.getInstance().phoneLogin();
                finish();
            } else if (channelType.equals(ChannelType.GUEST.name())){
                if (endOfReportStep.equals("first_login_panel")) {
                    SdkManager.getInstance().logReport("guest_login");
                }
                // The guest path logs an event only on the first login panel, and never calls the
                // close listener because it hands over to LoginActivity.
                Intent i = new Intent(UserCenterActivity.this, LoginActivity.class);
                i.putExtra("fromSilentLogin", true);
                i.putExtra("fromSwitchAccount", isSwitchAccount);
                UserCenterActivity.this.startActivity(i);
               finish();
            } else {
                    switch (endOfReportStep) {
                        case "first_login_panel":
                            SdkManager.getInstance().logReport("click_" + channel.toLowerCase() + "_login_btn");
                            break;
                        case "show_visitor_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("click_" + channel.toLowerCase() + "_user_bind", "channel", channel);
                            } else {
                                SdkManager.getInstance().logReport("click_" + channel.toLowerCase() + "_change_account_btn", "channel", channel);
                            }
                            break;
                        case "user_center_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("uc_" + channel.toLowerCase() + "_user_bind", "channel", channel);
                            } else {
                                SdkManager.getInstance().logReport("uc_click_" + channel.toLowerCase() + "_change_account_btn");
                            }
                            break;
                    }
                    SdkManager.getInstance().showProgress(UserCenterActivity.this,true);
                    // The progress shown just above is hidden only by the failure branch here or
                    // by the loginByChannelToken callbacks.
                    ChannelManager.getInstance().loadToken(UserCenterActivity.this, channel,endOfReportStep,isSwitchAccount,true, new IChannelLoginListener() {
                    @Override
                    public void onSuccess(final String token) {
                        loginByChannelToken(channel,token);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Token failures are reported by panel and switch mode, and the user then
                        // sees a generic login-failed tip.
                        final JSONObject params = new JSONObject();
                        try {
                            params.put("reason", "get token error code:" + code + " msg:" + message).put("channel", channel);
                        } catch (Exception e) {
                        }

                        switch (endOfReportStep) {
                            case "first_login_panel":
                                SdkManager.getInstance().logReport(channel.toLowerCase() + "_login_fail", params);
                                break;
                            case "user_center_panel":
                                if (!isSwitchAccount) {
                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_fail",params);
                                } else {
                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_fail",params);
                                }
                                break;
                            case "show_visitor_panel":
                                if (!isSwitchAccount) {SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_fail",params);
                                } else {
                                    SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_fail",params);
                                }
                                break;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_login_fail");
                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void loginByChannelToken(final String channel, final String token) {
            SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
            final String userId = user!=null?user.getId():"";
            LoginManager.getInstance().loginChannel(channel,token,new ILoginListener() {
                @Override
                public void onSuccess(final String id, final String name, final String token, final long tokenInvalidTimeSecs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            // Logging into the account already in use, on any panel except first
                            // login, only shows an "already logged in" tip and skips reports and
                            // login callbacks. For example, an old ID "42" and a new ID "42" on
                            // the user center land here, while an old "" and a new "42" take the
                            // full path.
                            if (userId.equals(id) && (!endOfReportStep.equals("first_login_panel"))) {
                                ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_login_ed");
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("id", id).put("name", name).put("tokenInvalidTimeSecs", tokenInvalidTimeSecs).put("channelTypeKey", channel);
                                } catch (Exception e) {
                                }
                                switch (endOfReportStep) {
                                    case "first_login_panel":
                                        // WeChat logins get an extra split by whether the server
                                        // registered a new account; other channels log plain
                                        // success.
                                        if (ChannelType.WECHAT.name().equalsIgnoreCase(channel)) {
                                            if (SdkManager.getInstance().isLoginByRegister()) {
                                               SdkManager.getInstance().logReport(channel.toLowerCase()+"_login_success_with_auto_register",jsonObject);
                                            } else {
                                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_login_success_with_login",jsonObject);
                                            }
                                        } else {
                                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_login_success",jsonObject);
                                        }
                                        break;
                                    case "show_visitor_panel":
                                        if (!isSwitchAccount) {
                                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_success",jsonObject);
                                        } else {
                                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_success",jsonObject);
                                        }
                                        break;
                                    case "user_center_panel":
                                        if (!isSwitchAccount) {
                                            SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_success",jsonObject);
                                        } else {
                                            if (ChannelType.WECHAT.name().equalsIgnoreCase(channel)) {
                                                if (SdkManager.getInstance().isLoginByRegister()) {
                                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_login_success_with_auto_register",jsonObject);
                                                } else {
                                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_login_success_with_login",jsonObject);
                                                }
                                            } else {
                                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_success",jsonObject);
                                            }
                                        }
                                        break;
                                }
                                ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_login_suc");
                                SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                                // Takes the password from DataManager's current user, which must
                                // be non-null by now. "2" is passed through as LoginManager's
                                // callers do elsewhere in this class.
                                SdkManager.getInstance().loginSucCallBack(id, "2", name, user.getPassword(), token, tokenInvalidTimeSecs);
                                // A logout callback goes out only when a different account was
                                // logged in before, so the game can drop the old session.
                                if (!userId.isEmpty()) {
                                    SdkManager.getInstance().callLogoutListener();
                                }
                            }
                            UserCenterActivity.this.finish();
                            SdkManager.getInstance().callCloseUserCenterListener(false);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String message) {
                    final JSONObject params =  new JSONObject();
                    // Not-registered is not treated as an error for the user. The page is asked to
                    // show its register-and-bind view with the server's message, quoted as a
                    // JavaScript string. thirdLoginByRegister can then finish registration for the
                    // channel kept in channelType.
                    if (code==StateCode.LoginStateCode.LOGIN_NOT_REGISTER_CODE) {
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                            }
                        });
                        callJsScript("javascript:showRegisterNBind("+JSONObject.quote(message)+")");
                        try {
                            params.put("channel",channel);
                        } catch (Exception e) {

                        }
                        switch (endOfReportStep) {
                            case "first_login_panel":
                                SdkManager.getInstance().logReport("show_" + channel.toLowerCase() + "_register_and_login_panel", params);
                                break;
                            case "user_center_panel":
                                if (!isSwitchAccount) {
                                    SdkManager.getInstance().logReport("uc_show_"+channel.toLowerCase()+"_register_and_login_panel", params);
                                } else {
                                    SdkManager.getInstance().logReport("uc_show_"+channel.toLowerCase()+"_change_account_register_and_login_panel", params);
                                }
                                break;
                            case "show_visitor_panel":
                                SdkManager.getInstance().logReport("show_" + channel.toLowerCase() + "_change_account_register_and_login_panel", params);
                                break;
                        }
                    } else {
                        try {
                            params.put("reason", "code:" + code + " msg:" + message).put("channel", channel);
                        } catch (Exception e) {

                        }

                        // The tip is shown on SdkManager's activity, not on this one, so it stays
                        // visible even when this panel is going away.
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(), message);
                            }
                        });
                        switch (endOfReportStep) {
                            case "first_login_panel":
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_login_fail", params);
                                break;
                            case "user_center_panel":
                                if (!isSwitchAccount) {
                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_fail",params);
                                } else {
                                    SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_fail",params);
                                }
                                break;
                            case "show_visitor_panel":
                                // The visitor panel logs the change-account failure whether or not
                                // the switch flag is set.
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_fail",params);
                                break;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void loginWithAutoBindByChannel(String channel) {
            LoginManager.getInstance().loginWithAutoBindByChannel(channel, new ILoginListener() {
                @Override
                public void onSuccess(final String id, final String name, final String token, final long tokenInvalidTimeSecs) {
                    JSONObject params =  new JSONObject();
                    try {
                        params.put("id", id).put("name", name).put("tokenInvalidTimeSecs", tokenInvalidTimeSecs).put("channelTypeKey", channel);
                    } catch (Exception e) {
                    }
                    switch (endOfReportStep) {
                        case "first_login_panel":
                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_register_and_login_success", params);
                            break;
                        case "user_center_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_success",params);
                            } else {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_register_and_login_success",params);
                            }
                            break;
                        case "show_visitor_panel":
                            if (!isSwitchAccount) {SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_success",params);
                            } else {
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_register_and_login_success",params);
                            }
                            break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_login_suc");
                            SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                            SdkManager.getInstance().loginSucCallBack(id, "2", name, user.getPassword(), token, tokenInvalidTimeSecs);
                            // Unlike loginByChannelToken, the logout choice rests on the original
                            // extra, not on whether another user was logged in.
                            if (UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false)) {
                                SdkManager.getInstance().callLogoutListener();
                            }
                            UserCenterActivity.this.finish();
                            SdkManager.getInstance().callCloseUserCenterListener(false);
                        }
                    });

                }

                @Override
                public void onFailed(final int code, final String message) {
                    JSONObject params =  new JSONObject();
                    try {
                        params.put("reason", "code:" + code + " msg:" + message).put("channel", channel);
                    } catch (Exception e) {

                    }
                    switch (endOfReportStep) {
                        case "first_login_panel":
                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_register_and_login_fail", params);
                            break;
                        case "user_center_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_fail",params);
                            } else {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_register_and_login_fail",params);
                            }
                            break;
                        case "show_visitor_panel":
                            if (!isSwitchAccount) {SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_fail",params);
                            } else {
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_register_and_login_fail",params);
                            }
                            break;
                    }
                    SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(),message);
                        }
                    });

                }

            });
        }

        @JavascriptInterface
        public void thirdLoginByRegister() {
            final String channel = channelType;
            LoginManager.getInstance().loginWithAutoBindByChannel(channel, new ILoginListener() {
                @Override
                public void onSuccess(final String id, final String name, final String token, final long tokenInvalidTimeSecs) {
                    JSONObject params =  new JSONObject();
                    try {
                        params.put("id", id).put("name", name).put("tokenInvalidTimeSecs", tokenInvalidTimeSecs).put("channelTypeKey", channel);
                    } catch (Exception e) {
                    }
                    switch (endOfReportStep) {
                        case "first_login_panel":
                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_register_and_login_success", params);
                            break;
                        case "user_center_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_success",params);
                            } else {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_register_and_login_success",params);
                            }
                            break;
                        case "show_visitor_panel":
                            if (!isSwitchAccount) {SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_success",params);
                            } else {
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_register_and_login_success",params);
                            }
                            break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_login_suc");
                            SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                            SdkManager.getInstance().loginSucCallBack(id, "2", name, user.getPassword(), token, tokenInvalidTimeSecs);
                            if (UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false)) {
                                SdkManager.getInstance().callLogoutListener();
                            }
                            UserCenterActivity.this.finish();
                            SdkManager.getInstance().callCloseUserCenterListener(false);
                        }
                    });

                }

                @Override
                public void onFailed(final int code, final String message) {
                    JSONObject params =  new JSONObject();
                    try {
                        params.put("reason", "code:" + code + " msg:" + message).put("channel", channel);
                    } catch (Exception e) {

                    }
                    switch (endOfReportStep) {
                        case "first_login_panel":
                            SdkManager.getInstance().logReport(channel.toLowerCase()+"_register_and_login_fail", params);
                            break;
                        case "user_center_panel":
                            if (!isSwitchAccount) {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_user_bind_fail",params);
                            } else {
                                SdkManager.getInstance().logReport("uc_"+channel.toLowerCase()+"_change_account_register_and_login_fail",params);
                            }
                            break;
                        case "show_visitor_panel":
                            if (!isSwitchAccount) {SdkManager.getInstance().logReport(channel.toLowerCase()+"_user_bind_fail",params);
                            } else {
                                SdkManager.getInstance().logReport(channel.toLowerCase()+"_change_account_register_and_login_fail",params);
                            }
                            break;
                    }
                    SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(),message);
                        }
                    });

                }

            });
        }

        @JavascriptInterface
        public void logReportUCChangeAccount() {
            SdkManager.getInstance().logReport("uc_change_account");
            SdkManager.getInstance().logReport("uc_show_change_account_panel");
            isSwitchAccount = true;
        }

        @JavascriptInterface
        public void logReportCloseChangeAccountPanel() {
            SdkManager.getInstance().logReport("uc_close_change_account_panel");
            isSwitchAccount = false;
        }

        @JavascriptInterface
        public void userPrivacyAgreementUnselected(){
            if (UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false)) {
                SdkManager.getInstance().logReport("user_agreement_change_account_unselected");
            } else {
                SdkManager.getInstance().logReport("user_agreement_login_unselected");
            }
        }


        @JavascriptInterface
        public void copyToClipboard(String text) {
            Log.d("XSDK","copyToClipboard:"+text);
            GUtils.copyToClipboard(UserCenterActivity.this,text);
            Toast.makeText(UserCenterActivity.this, ResourceUtils.getString(UserCenterActivity.this,"R.string.x_copy_success"), Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public String getChannelKeys() {
            if (endOfReportStep.equals("first_login_panel")) {
                return ChannelManager.getInstance().getChannelKeysString();
            }
            StringBuilder sb = new StringBuilder();
            String[] channelKeys = ChannelManager.getInstance().getChannelKeys();
            for (int i = 0; i < channelKeys.length; i++) {
                if (!channelKeys[i].equalsIgnoreCase("GUEST")) {
                    sb.append(channelKeys[i]+"#");
                }
            }
            String channelkeys = sb.toString();
            if (channelkeys.isEmpty()) {
                return channelkeys;
            }
            // Drops the single trailing '#' left by the loop. The empty check above keeps
            // substring from getting an end index of -1.
            return channelkeys.substring(0,channelkeys.length()-1);
        }

        @JavascriptInterface
        public void loginWithPhoneCode(final String phoneNum, final String smsCode) {
            channelType = ChannelType.PHONE.name();
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel",ChannelType.PHONE.name());
                } catch (Exception e) {

                }
                switch (endOfReportStep) {
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("phone_login",jsonObject);

                        break;
                    case "show_visitor_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("phone_user_bind",jsonObject);
                        } else {
                            SdkManager.getInstance().logReport("phone_change_account_login",jsonObject);
                        }
                        break;
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_phone_user_bind",jsonObject);
                        } else {
                            SdkManager.getInstance().logReport("uc_phone_change_account_login",jsonObject);
                        }
                        break;
                }
                SdkManager.getInstance().showProgress(UserCenterActivity.this,true);
                LoginManager.getInstance().loginWithPhoneCode(phoneNum, smsCode, new ILoginListener() {
                    @Override
                    public void onSuccess(final String id, final String name, final String token, final long tokenInvalidTimeSecs) {
                        com.xxx.sdk.core.log.Log.d("XSDK","phone register success");
                        JSONObject jsonObject = new JSONObject();
                        // The reports share one try block, so a failing report never stops the UI
                        // steps below. The auto-register event on first login is logged without
                        // parameters.
                        try {
                            jsonObject.put("id", id).put("name", name).put("tokenInvalidTimeSecs", tokenInvalidTimeSecs).put("channelTypeKey", ChannelType.PHONE.name());
                            switch (endOfReportStep) {
                                case "first_login_panel":
                                    if (SdkManager.getInstance().isLoginByRegister()) {
                                        SdkManager.getInstance().logReport("phone_login_success_with_auto_register");
                                    } else {
                                        SdkManager.getInstance().logReport("phone_login_success_with_login",jsonObject);
                                    }
                                    break;
                                case "show_visitor_panel":
                                    // The visitor panel logs the change-account success event
                                    // whether or not the switch flag is set.
                                    SdkManager.getInstance().logReport("phone_change_account_login_success",jsonObject);
                                    break;
                                case "user_center_panel":
                                    if (!isSwitchAccount) {
                                        SdkManager.getInstance().logReport("uc_phone_user_bind_success",jsonObject);
                                    } else {
                                        if (SdkManager.getInstance().isLoginByRegister()) {
                                            SdkManager.getInstance().logReport("uc_phone_change_account_login_success_with_auto_register",jsonObject);
                                        } else {
                                            SdkManager.getInstance().logReport("uc_phone_change_account_login_success_with_login",jsonObject);
                                        }
                                    }
                            }
                        } catch (Exception e) {

                        }
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                                SdkManager.getInstance().loginSucCallBack(id,"2",name,user.getPassword(),token,tokenInvalidTimeSecs);
                                ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_login_suc");
                                UserCenterActivity.this.finish();
                                if (UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false)) {
                                    SdkManager.getInstance().callLogoutListener();
                                }
                                SdkManager.getInstance().callCloseUserCenterListener(false);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                      com.xxx.sdk.core.log.Log.d("XSDK","phone register fail:"+"code="+code);
                        // Registration-required: the progress is hidden and the page shows its
                        // register view. The event reuses the outer object that holds only the
                        // channel, and the method returns before any tip.
                        if (code == StateCode.LoginStateCode.LOGIN_NOT_REGISTER_CODE) {
                            SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                }
                            });
                            callJsScript("javascript:showRegisterNBind(" + JSONObject.quote(message) + ")");
                            switch (endOfReportStep) {
                                case "first_login_panel":
                                    SdkManager.getInstance().logReport("show_phone_register_and_login_panel",jsonObject);
                                    break;
                                case "user_center_panel":
                                    if (!isSwitchAccount) {
                                        // On the user center without switching, this case is
                                        // logged as a bind failure rather than as a register
                                        // panel.
                                        SdkManager.getInstance().logReport("uc_phone_user_bind_fail",jsonObject);
                                    } else {
                                        SdkManager.getInstance().logReport("uc_show_phone_change_account_register_and_login_panel",jsonObject);
                                    }
                                    break;
                                case "show_visitor_panel":
                                    SdkManager.getInstance().logReport("show_phone_change_account_register_and_login_panel",jsonObject);
                                    break;
                            }
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("reason", "code:" + code + " msg:" + message).put("channel", ChannelType.PHONE.name());
                        } catch (Exception e) {

                        }
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(),message);
                            }
                        });
                        switch (endOfReportStep) {
                            case "first_login_panel":
                                SdkManager.getInstance().logReport("phone_login_fail",jsonObject);
                                break;
                            case "show_visitor_panel":
                                SdkManager.getInstance().logReport("phone_change_account_login_fail",jsonObject);
                                break;
                            case "user_center_panel":
                                if (!isSwitchAccount) {
                                    SdkManager.getInstance().logReport("uc_phone_user_bind_fail",jsonObject);
                                } else {
                                    SdkManager.getInstance().logReport("uc_phone_change_account_login_fail",jsonObject);
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // Reached only if something throws synchronously while the login is being started.
                // The failure is reported with the exception message, but no tip is shown.
                e.printStackTrace();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("reason", "msg:" + e.getMessage()).put("channel", ChannelType.PHONE.name());
                } catch (Exception e1) {

                }
                switch (endOfReportStep) {
                    case "show_visitor_panel":
                        SdkManager.getInstance().logReport("phone_change_account_login_fail",jsonObject);
                        break;
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_phone_user_bind_fail",jsonObject);
                        } else {
                            SdkManager.getInstance().logReport("uc_phone_change_account_login_fail",jsonObject);
                        }
                        break;
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("phone_login_fail",jsonObject);
                        break;
                }
            }
        }

        @JavascriptInterface
        public void loginWithPhoneCode(String phoneNum, String smsCode, String phoneRegion) {
           loginWithPhoneCode(phoneNum, smsCode);
        }

        @JavascriptInterface
        public void bindWithPhoneCode(String phoneNum, String smsCode) {
            channelType = ChannelType.PHONE.name();
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel",channelType);
                } catch (Exception e) {

                }
                if (endOfReportStep.equals("show_visitor_panel")) {
                    SdkManager.getInstance().logReport("phone_user_bind",jsonObject);
                }
                SdkManager.getInstance().showProgress(UserCenterActivity.this,true);
                LoginManager.getInstance().bindPhone(phoneNum, smsCode, "2", "", new IChannelBindListener() {
                    @Override
                    public void onSuccess() {
                        com.xxx.sdk.core.log.Log.d("XSDK","phone bind success");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("phone",phoneNum).put("smsCode",smsCode).put("channelTypeKey", channelType);
                            if (endOfReportStep.equals("show_visitor_panel")) {
                                SdkManager.getInstance().logReport("phone_user_bind_success");
                            }
                        } catch (Exception e) {

                        }
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                SdkManager.getInstance().callBindSuccessListener(ChannelType.PHONE);
                                ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_bind_suc");
                                UserCenterActivity.this.finish();
                                if (UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount",false)) {
                                    SdkManager.getInstance().callLogoutListener();
                                }
                                SdkManager.getInstance().callCloseUserCenterListener(false);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        com.xxx.sdk.core.log.Log.d("XSDK","phone bind fail:"+"code="+code);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // This reason string has no space before "reason:": code 5 with
                            // message "x" gives "code:5reason:x".
                            jsonObject.put("reason", "code:" + code + "reason:" + message).put("channel",channelType);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ResourceUtils.showTipStr(UserCenterActivity.this,message);
                                SdkManager.getInstance().hideProgress();
                            }
                        });
                        if (endOfReportStep.equals("show_visitor_panel")) {
                            SdkManager.getInstance().logReport("phone_user_bind_fail",jsonObject);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("reason", "msg:" + e.getMessage()).put("channel", ChannelType.PHONE.name());
                } catch (Exception e1) {

                }
                if (endOfReportStep.equals("show_visitor_panel")) {
                    SdkManager.getInstance().logReport("phone_user_bind_fail",jsonObject);
                }
            }
        }

        @JavascriptInterface
        public void clickPhoneInput() {
            try {
                switch (endOfReportStep) {
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("click_phone_input_panel");
                        break;
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_click_user_bind_phone_input_panel");
                        } else {
                            SdkManager.getInstance().logReport("uc_click_change_account_phone_input_panel");
                        }
                        break;
                    case "show_visitor_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("click_user_bind_phone_input_panel");
                        } else {
                            SdkManager.getInstance().logReport("click_change_account_phone_input_panel");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void payForCoin(String params) {
            Log.d("XSDK","now to pay for coin.params:"+params);
            try {
                String[] paramArray = params.split(",");
                int payType = Integer.valueOf(paramArray[0]);
                String productId = paramArray[1];
                float price = Float.valueOf(paramArray[2]);
                int coin = Integer.valueOf(paramArray[3]);
                pay(payType,productId,price,coin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getSDKVersion() {
            // Reads the version string from the game config in SdkManager's SDK config.
            return SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion();
        }

        @JavascriptInterface
        public String getBindingPhoneNumber() {
            // Starts as "" so the page gets an empty string when the lookup throws.
            String phoneNum = "";
            try {
                phoneNum = SdkManager.getInstance().getBindingPhoneNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return phoneNum;
        }

        @JavascriptInterface
        public void onBindPhoneNumFail(String phoneNum) {
            try {
                Log.d("XSDK","bind fail phoneNum:" + phoneNum);
                SdkManager.getInstance().logReport("uc_phone_user_bind_fail");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void onBindPhoneNumSuccess(String phoneNum) {
            try {
                Log.d("XSDK","bind success phoneNum:"+phoneNum);
                UserCenterActivity.this.finish();
                SdkManager.getInstance().logReport("uc_phone_user_bind_success");
                SdkManager.getInstance().setBindingPhoneNumber(phoneNum);
                SdkManager.getInstance().callBindSuccessListener(ChannelType.PHONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startBindPhoneNum() {
            try {
                Log.d("XSDK","binding phoneNum:");
                SdkManager.getInstance().logReport("uc_phone_user_bind");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startPhoneBind() {
            switch (endOfReportStep) {
                case "user_center_panel":
                    if (!isSwitchAccount) {
                        SdkManager.getInstance().logReport("uc_click_phone_user_bind");
                    }
                    break;
                case "show_visitor_panel":
                    SdkManager.getInstance().logReport("click_phone_user_bind");
                    break;
            }
        }

        @JavascriptInterface
        public void registerBindViewClose() {
            try {
                switch (endOfReportStep) {
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_"+channelType.toLowerCase()+"_user_bind_fail");
                        } else {
                            SdkManager.getInstance().logReport("uc_cancel_"+channelType.toLowerCase()+"_change_account_register_and_login");
                        }
                        break;
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("cancel_"+channelType.toLowerCase()+"_register_and_login");
                        break;
                    case "show_visitor_panel":
                        SdkManager.getInstance().logReport("cancel_"+channelType.toLowerCase()+"_change_account_register_and_login");
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendSMS(String phoneNum) {
            try {
                Log.d("XSDK","req sms code from web center. phoneNum:"+phoneNum);
                switch (endOfReportStep) {
                    case "user_center_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("uc_send_user_bind_sms");

                        } else {
                            SdkManager.getInstance().logReport("uc_send_change_account_sms");
                        }
                        break;
                    case "first_login_panel":
                        SdkManager.getInstance().logReport("send_sms");
                        break;
                    case "show_visitor_panel":
                        if (!isSwitchAccount) {
                            SdkManager.getInstance().logReport("send_user_bind_sms");
                        } else {
                            SdkManager.getInstance().logReport("send_change_account_sms");
                        }
                        break;
                }
                SdkManager.getInstance().reqSmsCode(phoneNum,endOfReportStep,isSwitchAccount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SdkManager.getInstance().hideProgress();
    }

    /**
     * Calls the page's reqUserData function with the game ID and the current user's ID and token,
     * built into a "javascript:" URL by GUtils. With no logged-in user it only logs and returns.
     * Like any WebView call, it must run on the UI thread.
     */
    public void reqUserData() {
        String gameId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
        if (currUser == null) {
            Log.d("XSDK","curr user is not logined. user is null");
            return;
        }
        String userId = currUser.getId();
        String token = currUser.getToken();
        webview.loadUrl(GUtils.generateJsMethodUrl("reqUserData",gameId,userId,token));
    }

    /**
     * Shared close path for the title-bar buttons. It logs "continue_game" for the visitor panel
     * and a close event for first login (nothing for the user center), then finishes and calls the
     * close listener with true, the same value close() passes.
     */
    private void finishPage() {
        switch (endOfReportStep) {
            case "user_center_panel":
                break;
            case "show_visitor_panel":
                SdkManager.getInstance().logReport("continue_game");
                break;
            case "first_login_panel":
                SdkManager.getInstance().logReport("close_first_login_panel");
                break;
        }
        finish();
        SdkManager.getInstance().callCloseUserCenterListener(true);
    }

    /**
     * Starts a coin purchase for the current user. Without a logged-in user it shows a tip and
     * returns before any progress or listener is set up. Otherwise it registers an SDK pay
     * listener that reports the result and shows a tip, builds a PayOrder, logs a "pay" event and
     * hands the order to PayPlugin with the platform picked by payType.
     */
    private void pay(final int payType, final String productId,final float price, final int coinNum) {
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null) {
            ResourceUtils.showTip(UserCenterActivity.this,"R.string.x_pay_login_tip");
            return;
        }
        SdkManager.getInstance().showProgress(UserCenterActivity.this,true);
        SdkManager.getInstance().setPayListener(new ISDKPayListener() {
            @Override
            public void onSuccess(String info) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("productID",productId).put("payType",payType).put("price",price).put("coinNum",coinNum).put("paySource",Constants.PAY_SOURCE_WEB).put("content",info);
                } catch (Exception e) {}
                SdkManager.getInstance().logReport("pay_success",jsonObject);
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_suc");
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                Log.d("XSDK", "pay failed. code:" + code);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("productID",productId).put("payType",payType).put("price",price).put("coinNum",coinNum).put("paySource",Constants.PAY_SOURCE_WEB).put("reason","pay failed. code:"+code);
                } catch (Exception e) {}
                SdkManager.getInstance().logReport("pay_fail",jsonObject);
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the three known codes show a tip; any other failure code is only
                        // logged and reported.
                        if (code == StateCode.PayStateCode.PAY_FAILED) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_fail");
                        } else if (code == StateCode.PayStateCode.PAY_CANCEL) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_cancel");
                        } else if (code == StateCode.PayStateCode.PAY_UNKNOWN) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_unknown");
                        }
                    }
                });
            }
        });

        PayOrder order = new PayOrder();
        // The price is turned into an integer count of hundredths: 6.0 gives 600. 0.99f times 100
        // is slightly below 99 as a float, and rounding, not truncation, still gives 99.
        order.setPrice(Math.round(price*100));
        order.setProductID(productId);

        // The product name and description are format strings from resources, each filled with the
        // coin count.
        String productName = String.format(ResourceUtils.getString(UserCenterActivity.this, "R.string.x_xcoin_product_name"), coinNum);
        String productDesc =  String.format(ResourceUtils.getString(UserCenterActivity.this,"R.string.x_xcoin_product_desc"),coinNum);
        order.setProductName(productName);
        order.setProductDesc(productDesc);
        // The coin count also travels as the order's extra, as a decimal string such as "60".
        order.setExtra(coinNum + "");
        order.setPayNotifyUrl("none");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productID",productId).put("payType",payType).put("price",price).put("coinNum",coinNum).put("paySource",Constants.PAY_SOURCE_WEB);
        } catch (Exception e) {}
        SdkManager.getInstance().logReport("pay",jsonObject);
        // PayPlatformType.values()[payType] treats payType as an enum ordinal; a value outside the
        // range throws ArrayIndexOutOfBoundsException here.
        PayPlugin.getInstance().pay(UserCenterActivity.this, order,Constants.PAY_SOURCE_WEB, PayPlatformType.values()[payType]);
    }
}
