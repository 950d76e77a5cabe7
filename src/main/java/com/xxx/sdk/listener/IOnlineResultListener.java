/*
 * Heartbeat result callback: success delivers an OnlineInfo, and failure carries no detail.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.data.OnlineInfo;

/**
 * 在线心跳请求结果回调
 *
 */

public interface IOnlineResultListener {
    void onSuccess(OnlineInfo info);
    void onFailed();
}
