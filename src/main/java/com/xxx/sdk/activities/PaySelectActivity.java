/*
 * Transparent web page where the user picks a payment method for the current order. The page reads
 * the available platform keys and the SDK language through the "platform" bridge. select passes
 * the chosen key to PayManager and closes the page; close leaves without choosing. A load error
 * shows a no-network toast and closes the activity.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.LanguageUtils;

/**
 * 支付界面
 */

public class PaySelectActivity extends Activity {
    private WebView webview;
    private String url;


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
                SdkManager.getInstance().showProgress(PaySelectActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // Any load error ends the selection with a toast, so the user never sees a broken
                // page.
                Toast.makeText(PaySelectActivity.this, ResourceUtils.getString(PaySelectActivity.this, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(PaySelectActivity.this, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        //设置背景透明
        webview.setBackgroundColor(0);
        webview.loadUrl(url);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started from this screen go straight to SdkManager; super is not
        // called.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        // The page address comes only from the Intent; there is no fallback when it is missing.
        url = this.getIntent().getStringExtra("url");
        initWebView();
    }

    public class JsCallInterface {

        @JavascriptInterface
        public void close() {
            Log.d("XSDK", "close");
            finish();
        }

        @JavascriptInterface
        public String getOpenPlatformKeys() {
            // Gives the page the list of payment platforms as the string PayManager builds, so the
            // page can render the choices.
            return PayManager.getInstance().getOpenPlatformKeysString();
        }

        @JavascriptInterface
        public String getSdkLanguage() {
            return SdkManager.getInstance().getLanguageType();
        }


        @JavascriptInterface
        public void select(String key) {
            // PayManager receives the key before the activity finishes, so the selection is
            // recorded even though the page then closes.
            PayManager.getInstance().select(key);
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress indicator that onPageStarted may have left showing.
        SdkManager.getInstance().hideProgress();
    }

}
