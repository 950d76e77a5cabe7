/*
 * Routes JavaScript alert dialogs from a WebView to an optional listener instead of the default
 * dialog.
 */
package com.xxx.sdk.core.web;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SimpleWCClient extends WebChromeClient {

	private static final String TAG = "SimpleWCClient";

  private IJsAlertListener listener;

  public SimpleWCClient(IJsAlertListener listener) {
    this.listener = listener;
  }

  /**
   * Returning true marks the alert as handled. The listener then owns confirming or cancelling
   * result. Without a listener it is confirmed at once so the page's script resumes.
   */
  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    Log.d(TAG, "on js alert:" + message);
    if (listener != null) {
      listener.onJsAlert(message, result);
    } else {
      result.confirm();
    }
    return true;
  }

}
