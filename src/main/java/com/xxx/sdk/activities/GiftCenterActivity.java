/*
 * Full-screen, portrait-only web page that shows a URL and title passed in the Intent, with a
 * title bar above the WebView. Page loads show and hide SdkManager's progress indicator, and
 * JavaScript alerts appear as SDK tips. The page can call copyToClipboard through the "platform"
 * bridge. Load errors are ignored, so the page stays open.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.LanguageUtils;

public class GiftCenterActivity extends Activity {

    private String title;
    private String url;
    private WebView webview;

    /**
     * Lets the anonymous click listeners close the activity.
     */
    private void finishPage() {
        this.finish();
    }

    private void initTitle() {

        // Views are found by resource name through ResourceUtils, so the layout set in onCreate
        // must contain each of these IDs.
        RelativeLayout titleBar = (RelativeLayout) ResourceUtils.getView(this, "R.id.x_u_titlebar");
        titleBar.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) ResourceUtils.getView(
                this, "R.id.x_u_title");
        titleText.setText(title);


        LinearLayout back = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_u_back");
        LinearLayout backgame = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_u_backgame");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first steps through the WebView history and closes the activity only when
                // there is no earlier page; backgame closes at once.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }
            }
        });
        backgame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }


    private void initWebView() {
        // Assigns the webview field that the back button handler in initTitle reads when clicked.
        webview = (WebView) ResourceUtils.getView(this, "R.id.x_u_webaccount");
        WebSettings webSettings = webview.getSettings();
        // JavaScript is needed for the "platform" bridge; caching is disabled so each visit
        // fetches the page again, and DOM storage is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
                // Each page start shows SdkManager's progress indicator, which onPageFinished
                // hides again.
                SdkManager.getInstance().showProgress(GiftCenterActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }

            // Errors are not handled here, unlike PaySelectActivity, which closes on a load error.
            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {

            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                // The alert text is shown as an SDK tip and confirmed at once, so the page script
                // continues without waiting for the user.
                ResourceUtils.showTipStr(GiftCenterActivity.this, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));

        webview.loadUrl(url);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context through LanguageUtils before attaching, so resources load in the SDK's
        // chosen language.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Both extras may be absent; loadUrl and setText then receive null.
        url = intent.getStringExtra("url");
        Log.d("XSDK", "user center title:" + title + ";url:" + url);

        initWebView();
        initTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress indicator in case the activity closes before a page finished loading.
        SdkManager.getInstance().hideProgress();
    }


    public class JsCallInterface {

        @JavascriptInterface
        public void copyToClipboard(String text) {
            Log.d("XSDK", "copyToClipboard:" + text);
            GUtils.copyToClipboard(GiftCenterActivity.this, text);
            Toast.makeText(GiftCenterActivity.this, ResourceUtils.getString(GiftCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_SHORT).show();
        }
    }


}
