/*
 * Forwards WebView page start, finish and error events to an optional IWebPageListener, logging
 * each one, and keeps navigation inside the same WebView. Every forwarding callback calls the
 * superclass first and checks the listener for null, so the listener may be absent. SSL errors
 * abort the load rather than proceeding.
 */
package com.xxx.sdk.core.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xxx.sdk.core.log.Log;

public class SimpleWVClient extends WebViewClient {

	private static final String TAG = "SimpleWVClient";

  private IWebPageListener listener;

  public SimpleWVClient(IWebPageListener listener) {
    this.listener = listener;
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Log.d(TAG, "----->onPageFinished");
    if (listener != null) listener.onPageFinished();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    Log.d(TAG, "----->onPageStarted:" + url);
    if (listener != null) listener.onPageStarted();
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    Log.d(TAG, "----->onReceivedError." + errorCode + ";msg:" + description + ";url:" + failingUrl);
    if (listener != null) listener.onReceivedError(errorCode, description, failingUrl);
  }

  /**
   * handler.cancel stops loading the page that has the certificate error. The error is logged
   * through android.util.Log rather than the SDK logger.
   */
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    android.util.Log.e("web", "页面加载ssl onReceivedSslError = " + error.toString());
    handler.cancel();
  }

  /**
   * Returning false lets the WebView load the URL itself.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

}
