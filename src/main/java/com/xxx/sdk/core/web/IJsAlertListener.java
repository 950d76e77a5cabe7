package com.xxx.sdk.core.web;

import android.webkit.JsResult;

/**
 * Receives a page's alert(). The implementer must confirm or cancel the result.
 */
public interface IJsAlertListener {
    void onJsAlert(String message, JsResult result);
}
