package com.xxx.sdk.service.payplatform;

import com.xxx.sdk.listener.ISDKPayListener;

public interface BasePayPlatform {

	/**
	 * 平台SDK初始化
	 */
	public void init();

	public boolean isInited();

	/**
	 * 发起支付
	 * @param orderid:order id
	 * @param orderInfo 订单信息
	 * @param extra 补充信息
	 * @param listener 支付结果回调
	 */
	public void pay(String orderid, String orderInfo, String extra, ISDKPayListener listener);

	/**
	 * Activity方法，如果支付完成后支付平台接入用resume状态来判断支付成功或失败
	 */
	public void onActivityResume();
}
