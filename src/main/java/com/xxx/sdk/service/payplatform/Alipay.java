/*
 * Pays an order through the Alipay SDK. pay checks that the app is installed and switches the SDK
 * to sandbox when the config asks for test mode. It then hands GUtils.runInThread a runnable that
 * calls payV2 with the order string and reports the result status to the listener.
 */
package com.xxx.sdk.service.payplatform;

import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.service.payplatform.alipay.AliPayResult;
import com.xxx.sdk.utils.ApkCheckUtils;

import java.util.Map;

public class Alipay implements BasePayPlatform {


	public Alipay() {
	}

	@Override
	public void init() {

	}


	/**
	 * Only orderInfo reaches the SDK, and it is passed unchanged to payV2.
	 */
	@Override
	public void pay(String orderid, final String orderInfo, final String extra, final ISDKPayListener listener) {
		try {
			if (!ApkCheckUtils.isAlipayInstalled(SdkManager.getInstance().getActivity())) {
				Log.e("XSDK", "alipay not installed.");
				PayManager.getInstance().showTips(1, ResourceUtils.getString(SdkManager.getInstance().getActivity(),"R.string.x_p_pay_alipay_not_installed"));
				listener.onFailed(1);
				return;
			}
			if (SdkManager.getInstance().getSdkConfig().isAlipayTestMode()) {
				Log.d("XSDK", "alipay now in sandbox mode.");
				EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
			}
			Log.d("XSDK", "alipay orderInfo:" + orderInfo);
			// The catch below covers only the checks and the handing over of the runnable. An
			// exception thrown inside run() is not caught by it.
			GUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					PayTask aliPay = new PayTask(SdkManager.getInstance().getActivity());
	                Map<String, String> result = aliPay.payV2(orderInfo, true);
	                Log.d("XSDK", "alipay result:" + result.toString());
	                AliPayResult aliPayResult = new AliPayResult(result);

	                // Only status 9000 is reported as success. Any other value, null included,
	                // becomes onFailed(1).
	                String resultStatus = aliPayResult.getResultStatus();
	                if (TextUtils.equals(resultStatus, "9000")) {
	                	listener.onSuccess("alipay success");
					} else {
						listener.onFailed(1);
					}
				}
			});
		} catch (Exception e) {
			listener.onFailed(3);
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public boolean isInited() {
		return true;
	}

}
