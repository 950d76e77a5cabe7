package com.xxx.sdk.listener;

/**
 * 登陆回调接口
 *
 */

public interface ILoginListener {
    void onSuccess(String authorizationCode, String userName, String openid, long userId);

    void onFailed(int code, String msg);
}
