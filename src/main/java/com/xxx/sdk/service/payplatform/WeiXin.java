/*
 * Pays an order with Weixin, either natively through the open SDK or through an H5 page, as the
 * config's isWxH5 flag chooses. The native path lazily creates and registers the IWXAPI, signs a
 * PayReq for the prepay id and sends it. The Weixin app's answer comes back through
 * WXEntryActivity, which calls onResp here. The listener from the last pay call is kept in a field
 * for that later answer.
 */
package com.xxx.sdk.service.payplatform;

import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.service.payplatform.weixin.WXH5Activity;
import com.xxx.sdk.utils.ApkCheckUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WeiXin implements BasePayPlatform {

	private IWXAPI mWXApi;
	
	private boolean inited = false;

    private ISDKPayListener payListener;
	
	public WeiXin() {
		
    }

	@Override
	public void init() {
	}

	/**
	 * In H5 mode, extra is passed to payH5 as the page URL. In native mode, orderInfo is used as
	 * the prepay id.
	 */
	@Override
	public void pay(String orderid, final String orderInfo, final String extra, final ISDKPayListener payListener) {
		this.payListener = payListener;
		if (SdkManager.getInstance().getSdkConfig().isWxH5()) {
			payH5(orderid, orderInfo, extra);
		} else {
			pay(orderid, orderInfo, extra);
		}
	}

	private void pay(String orderid, String orderInfo, String extra) {
		try {
			if (!ApkCheckUtils.isWeixinInstalled(SdkManager.getInstance().getActivity())) {
				Log.e("XSDK", "weixin not installed.");
				PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, ResourceUtils.getString(SdkManager.getInstance().getActivity(),"R.string.x_p_pay_wx_not_installed"));
				payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
				return;
			}

			final String appId = SdkManager.getInstance().getSdkConfig().getWeixinAppID();
			
			// The API object is created once, from the application context, and registered with
			// the app id before its first sendReq. handleIntent needs this path to have run,
			// because mWXApi is set nowhere else.
			if (!inited) {
				inited = true;
			    mWXApi = WXAPIFactory.createWXAPI(SdkManager.getInstance().getActivity().getApplicationContext(), appId);
			    mWXApi.registerApp(appId);
			}
			payInternal(orderInfo);
		} catch (Exception e) {
			payListener.onFailed(StateCode.PayStateCode.PAY_UNKNOWN);
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void payH5(String orderid, String orderInfo, String url) {
		try {
			Log.d("XSDK", "weixin h5 pay url:" + url);

			if (!ApkCheckUtils.isWeixinInstalled(SdkManager.getInstance().getActivity())) {
				Log.e("XSDK", "weixin not installed.");
				PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, ResourceUtils.getString(SdkManager.getInstance().getActivity(),"R.string.x_p_pay_wx_not_installed"));
				payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
				return;
			}
			
			// Opens the H5 page in WXH5Activity with the URL and the configured referer. This
			// method reports no result itself, only a failure to start.
			Intent intent = new Intent(SdkManager.getInstance().getActivity(), WXH5Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.putExtra("url", url);
			intent.putExtra("referer", SdkManager.getInstance().getSdkConfig().getWeixinReferUrl()); 

			SdkManager.getInstance().getActivity().startActivity(intent);
		} catch (Exception e) {
			payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}
	
    public ISDKPayListener getPayListener() {
        return payListener;
    }
    
	private void payInternal(String orderInfo) {
		Log.d("XSDK", "the order info is " + orderInfo);

		String appId      = SdkManager.getInstance().getSdkConfig().getWeixinAppID(); 
		String partnerId  = SdkManager.getInstance().getSdkConfig().getWeixinParterID(); 
		String key = SdkManager.getInstance().getSdkConfig().getWeixinApiKey();

        // The nonce and the timestamp are made per request and go into both the PayReq and the
        // signed params, so the two must stay identical. The timestamp is in seconds; for example,
        // 12345678 ms gives "12345".
        String random     = "" + Math.abs(new Random().nextLong());
        String timestamp  = "" + System.currentTimeMillis() / 1000;

        PayReq request = new PayReq();
        request.appId     = appId;
        request.partnerId = partnerId;
        request.prepayId  = orderInfo;

        request.packageValue = "Sign=WXPay";
        request.nonceStr     = random;
        request.timeStamp    = timestamp;
        

		// Each signed value must match the PayReq field sent with it. Changing one side alone
		// breaks the signature.
		Map<String, String> params = new HashMap<String, String>();  
		params.put("appid", appId); //应用ID
		params.put("partnerid", partnerId); // 商户号
		params.put("prepayid", orderInfo); //预支付交易会话ID
		params.put("package", "Sign=WXPay"); //扩展字段
		params.put("noncestr", random); //随机字符串
        params.put("timestamp", timestamp);
		String requestStr = GUtils.generateUrlSortedParamString(params, "&", true);
		
		// the api key is appended after logging so it never reaches the log
		Log.d("XSDK", "weixin pay sign str:" + requestStr);
		requestStr += "&key=" + key;
		// The signature is the MD5 of the helper's joined param string plus "&key=" and the API
		// key, upper-cased, and it is sent as request.sign.
		String signStr = EncryptUtils.md5(requestStr).toUpperCase();
		Log.d("XSDK", "weixin pay sign : " + signStr);
        request.sign = signStr;

        mWXApi.sendReq(request);
	}
	
	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		mWXApi.handleIntent(intent, handler);
	}
    
    /**
     * Maps the response code: ERR_OK to onSuccess, ERR_USER_CANCEL to PAY_CANCEL, ERR_COMM to
     * PAY_FAILED plus a PAY_ERROR tip with the error text, and any other code to PAY_FAILED. The
     * result goes to whichever listener the last pay call stored.
     */
    public void onResp(BaseResp resp) {
        Log.d("XSDK", "weixin pay callback resp:" + resp.errCode+";msg:"+resp.errStr);
        		
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
    		payListener.onSuccess("pay success");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        	payListener.onFailed(StateCode.PayStateCode.PAY_CANCEL);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
        	payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
        	
        	PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_ERROR, resp.errStr);
        } else {
        	payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
        }
    }


    @Override
    public void onActivityResume() {

    }

	/**
	 * Always true, since init does nothing. The IWXAPI is set up on the first native payment
	 * instead.
	 */
	@Override
	public boolean isInited() {
		return true;
	}
}
