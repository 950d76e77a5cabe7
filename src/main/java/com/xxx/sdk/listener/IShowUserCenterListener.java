/*
 * User-center callback: reports a bind with its ChannelType, and the center closing with a
 * prior-login flag.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.constants.ChannelType;

/**
 * 显示用户中心的回调
 */
public interface IShowUserCenterListener {

    void onBindSuccess(ChannelType userType);

    void onCloseUserCenter(boolean isLoginedBefore);
}
