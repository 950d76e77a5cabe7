/*
 * Order-creation callback: success returns order id, order SN and extra data; failure carries
 * nothing.
 */
package com.xxx.sdk.listener;

/**
 * 创建渠道订单接口
 *
 */

public interface IPayCreateOrderListener {
    void onSuccess(String orderId, String orderSN,String extData);
    void onFailed();
}
