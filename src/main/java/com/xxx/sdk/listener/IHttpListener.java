/*
 * Callback for an HTTP request: success passes a data string, and failure carries no detail.
 */
package com.xxx.sdk.listener;

/**
 *
 * 回调
 */
public interface IHttpListener {
    void onSuccess(String data);
    void onFailed();
}
