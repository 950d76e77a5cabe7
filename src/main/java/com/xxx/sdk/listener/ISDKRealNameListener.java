/*
 * Real-name callback: success reports adulthood and age, and failure carries no detail.
 */
package com.xxx.sdk.listener;

/**
 * 实名认证接口
 */
public interface ISDKRealNameListener {
    void onSuccess(boolean adult, int age); // 实名认证通过

    void onFailed(); // 未通过实名认证
}
