package com.xxx.sdk.listener;

public interface ISDKRegisterOnekeyListener {
    void onSuccess(String account, String password, String mobile, String sdkToken, String validateCode, long userId);
    void onFailed(int resCode);
}
