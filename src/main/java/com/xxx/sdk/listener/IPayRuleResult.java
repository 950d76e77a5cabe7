/*
 * Pay rule check result; PayPlugin.payInternal continues only on true and uses the order passed
 * here.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.data.PayOrder;

/**
 * 充值检测结果
 *
 */

public interface IPayRuleResult {
    void onResult(boolean success, PayOrder order);
}
