/*
 * Login outcome: user id and both tokens, or code plus message.
 */
package com.xxx.sdk.listener;

public interface ISDKLoginListener {
    void onSuccess(String userId, String token, String refreshToken);

    void onFailed(int code, String msg);
}
