/*
 * Login callback: success gives user id, name, access token and expiry in seconds; failure gives a
 * code and message.
 */
package com.xxx.sdk.listener;

/**
 * 登陆回调接口
 *
 */

public interface ILoginListener {
    void onSuccess(String userId, String name, String accessToken, long expireSeconds);

    void onFailed(int code, String msg);
}
