/*
 * Receives the results the Weixin app sends back and routes them by type. onCreate gets the Weixin
 * channel from ChannelManager and has it feed the launching intent back to this activity as the
 * event handler. onNewIntent does the same for any later intent. onResp then sends login results
 * to the channel and payment results to the WeiXin pay platform held by PayManager, and closes the
 * activity.
 */
package com.xxx.sdk.service.channel.weixin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.channel.WeiXinChannel;
import com.xxx.sdk.service.payplatform.WeiXin;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	

    /**
     * Set in onCreate; onNewIntent relies on it already being set.
     */
    protected WeiXinChannel weiXinChannel = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiXinChannel = (WeiXinChannel)ChannelManager.getInstance().getChannel(ChannelType.WECHAT);
		weiXinChannel.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    weiXinChannel.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq baseReq) {
		Log.d("XSDK", "weixin login send req...");
	}


	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("XSDK", "weixin entry onResp:" + baseResp.errCode);
        if (weiXinChannel != null) {
            // Only auth and pay responses are forwarded. Any other type falls through to finish()
            // unhandled.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                try{
                weiXinChannel.onResp(baseResp);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                ((WeiXin) PayManager.getInstance().getPlatform(PayPlatformType.WEIXIN)).onResp(baseResp);
            }
        }
		finish();
	}
}
