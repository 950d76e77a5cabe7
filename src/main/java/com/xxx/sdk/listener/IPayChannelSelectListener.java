/*
 * Single callback that delivers the PayPlatformType the user selected.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.constants.PayPlatformType;

/**
 * 支付渠道选择接口
 *
 */

public interface IPayChannelSelectListener {
    void onSelected(PayPlatformType type);
}
