/*
 * Init callback covering success or a failure code, plus privacy agreement accepted or declined.
 */
package com.xxx.sdk.listener;

/**
 * 初始化回调
 */
public interface InitSDKListener {
    void onSuccess();

    void onFailed(int resultCode);

    void privacyAgreeSuccess();

    void privacyAgreeFail();
}
