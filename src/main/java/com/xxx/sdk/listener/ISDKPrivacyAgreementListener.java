/*
 * Privacy agreement callback with bare success and failure signals.
 */
package com.xxx.sdk.listener;

/**
 * 隐私协议回调
 */
public interface ISDKPrivacyAgreementListener {
    void onSuccess();
    void onFailed();
}
