/*
 * One-key registration callback: success returns ids, login credentials and token expiry; failure
 * returns an int code.
 */
package com.xxx.sdk.listener;

public interface ISDKRegisterOnekeyListener {
    void onSuccess(String userId, String name, String accessToken, String loginName, String password, long expireSeconds);
    void onFailed(int resCode);
}
