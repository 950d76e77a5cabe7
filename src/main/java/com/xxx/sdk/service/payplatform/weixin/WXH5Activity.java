package com.xxx.sdk.service.payplatform.weixin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xxx.sdk.core.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat H5 pay page. WeiXin.payH5 starts it with the extras "url" (the server's orderExtra) and
 * "referer" (SdkConfig weixinReferUrl). The page is loaded with that Referer header; the weixin://
 * link it leads to is handed to the WeChat app. No pay result is reported from here.
 */
public class WXH5Activity extends Activity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String referer = getIntent().getStringExtra("referer");

        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("XSDK", "weixin h5 pay: no app for " + url);
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webview);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", referer);
        Log.d("XSDK", "weixin h5 pay load:" + url);
        webview.loadUrl(url, headers);
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }
}
