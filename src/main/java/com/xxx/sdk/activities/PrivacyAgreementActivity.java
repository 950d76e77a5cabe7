/*
 * Modal privacy-agreement page loaded from a URL in the Intent, which the back key cannot dismiss.
 * The page reports the user's choice through the "platform" bridge. beSure records consent with
 * SdkManager, stores a persistent flag through PrivacyAgreementUtils and closes. refuseAndExit
 * tells SdkManager the user refused and closes. Java-to-page calls go through callJsScript, which
 * runs the script on the UI thread of SdkManager's current activity.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.PrivacyAgreementUtils;

public class PrivacyAgreementActivity extends Activity {

    private String url;
    private WebView webview;

    /**
     * Posts to SdkManager's activity rather than to this one. From KitKat on it uses
     * evaluateJavascript and logs the returned value; on older versions it loads the script as a
     * javascript: URL. Any exception is only logged.
     */
    private void callJsScript(final String script) {
        Log.d("XSDK", "call js :" + script);
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        webview.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("XSDK", "call js receive value:" + value);
                            }
                        });
                    } else {
                        webview.loadUrl(script);
                    }
                } catch (Exception e) {
                    Log.d("XSDK", "call js catch error:" + e);
                }
            }
        });
    }

    private void initWebView() {
        webview = (WebView) ResourceUtils.getView(this, "R.id.x_u_webaccount");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showProgress(PrivacyAgreementActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                Toast.makeText(PrivacyAgreementActivity.this, ResourceUtils.getString(PrivacyAgreementActivity.this, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                finish();
                // A load error closes the page and reports false through SdkManager's
                // close-user-center listener, without recording agreement or refusal.
                SdkManager.getInstance().callCloseUserCenterListener(false);
            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(PrivacyAgreementActivity.this, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        //设置背景透明
        webview.setBackgroundColor(0);
        Log.d("XSDK", "initWebView: "+url);
        webview.loadUrl(url);
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        // The layout comes from the compiled R class, but initWebView still looks up
        // x_u_webaccount by name, so this layout must define that ID.
        this.setContentView(R.layout.activity_privacy_agreement);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class JsCallInterface {

        @JavascriptInterface
        public void beSure() {
            // Bridge calls arrive off the UI thread, so the work is posted there. Consent is
            // reported and persisted before the activity finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkManager.getInstance().privacyAgreementAgree();
                    PrivacyAgreementUtils.setPrivacyAgreementFlag();
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void getOsType() {
            // The answer is not returned to the caller; it is delivered by calling the page's own
            // getOsType function with 'android'.
            callJsScript("javascript:getOsType('android')");
        }

        @JavascriptInterface
        public void refuseAndExit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports refusal to SdkManager and closes the page without setting the stored
                    // agreement flag.
                    SdkManager.getInstance().privacyAgreementRefuse();
                    finish();
                }
            });
        }
    }
}
