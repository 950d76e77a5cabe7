/*
 * Passes each WebView download to another app by starting an ACTION_VIEW intent on the URL; the
 * user agent, content disposition, MIME type and length are not used.
 */
package com.xxx.sdk.core.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a WebView download to the browser.
 */
public class SimpleWVDownloadListener implements DownloadListener {

    private final Context context;

    public SimpleWVDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
