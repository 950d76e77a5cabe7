/*
 * Callback for a channel login: success yields a token string, failure a code and message.
 */
package com.xxx.sdk.listener;

/**
 * 渠道登陆接口
 *
 */

public interface IChannelLoginListener {
    void onSuccess(String token);
    void onFailed(int code,String message);
}
