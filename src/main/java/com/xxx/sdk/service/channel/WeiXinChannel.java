/*
 * Runs WeChat authorization login through the open SDK. init() creates and registers the IWXAPI
 * and registers it again on each refresh broadcast. getToken() sends an auth request tagged with a
 * fresh random state, and onResp() checks that state before passing the returned code on as JSON.
 * handleIntent() hands a callback intent to the API, and onResp() depends on getToken() having
 * stored the listener and state.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.ApkCheckUtils;

import org.json.JSONObject;

import java.security.SecureRandom;

public class WeiXinChannel implements BaseChannel {
    private IWXAPI api;
    private IChannelLoginListener loginListener;
    private String authState;
    /**
     * One generator per instance supplies every state value.
     */
    private final SecureRandom random = new SecureRandom();
    // 每次 init 注销上一次的监听，只保留一个，注册在 Application 上
    private static BroadcastReceiver refreshReceiver;


    // 生成随机的授权 state
    private String newAuthState() {
        // The 16 random bytes become 32 hex digits after the kusdk_ prefix, 38 characters in all.
        // %02x keeps leading zeros, so the length never varies.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("kusdk_");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }


    // 将授权 code 包装成 JSON
    private String encodeLoginResult(String code) {
        // Example: a code of abc yields {"code":"abc"}.
        JSONObject json = new JSONObject();

        try {
            json.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    @Override
    public void getToken(Activity activity, IChannelLoginListener listener) {
        // Without the app installed, the listener is failed at once and a tip is shown, while the
        // stored listener and state are left as they were.
        if (!ApkCheckUtils.isWeixinInstalled(SdkManager.getInstance().getActivity())) {
            Log.w("XSDK", "weixin not installed.");
            listener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL, "weixin not installed.");

            ResourceUtils.showTip(activity, "R.string.x_wx_not_installed");
            return;
        }


        this.loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new state for each request lets onResp() accept only the response to the latest
        // request.
        this.authState = newAuthState();
        req.state = this.authState;
        this.api.sendReq(req);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler listener) {
        api.handleIntent(intent, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void init() {
        // The API object is created even when the app is missing, but the early return then skips
        // registration and the receiver.
        api = WXAPIFactory.createWXAPI(SdkManager.getInstance().getActivity(), SdkManager.getInstance().getSdkConfig().getWxloginAppID(), true);

        if (!ApkCheckUtils.isWeixinInstalled(SdkManager.getInstance().getActivity())) {
            Log.w("XSDK", "weixin not installed.");
            return;
        }


        api.registerApp(SdkManager.getInstance().getSdkConfig().getWxloginAppID());
        Context app = SdkManager.getInstance().getActivity().getApplicationContext();
        // The receiver is static and registered on the application context, so the previous one is
        // removed first and only one stays registered across instances.
        if (refreshReceiver != null) {
            app.unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registers the app id again each time the refresh broadcast arrives.
                WeiXinChannel.this.api.registerApp(SdkManager.getInstance().getSdkConfig().getWxloginAppID());
            }
        };
        app.registerReceiver(refreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));


    }

    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // Cancel maps to LOGIN_CANCEL; every other non-OK code becomes CHANNEL_LOGIN_FAIL with
            // the code in the message.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                this.loginListener.onFailed(StateCode.LoginStateCode.LOGIN_CANCEL, "user cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only the OK branch casts the response to SendAuth.Resp.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // The state is cleared before comparing, so a request can succeed at most once. A
                // repeated response, or one arriving with no request pending, fails with state
                // mismatch.
                String expectedState = this.authState;
                this.authState = null;
                if (expectedState == null || !expectedState.equals(authResp.state)) {
                    this.loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL, "state mismatch");
                    break;
                }
                String code = this.encodeLoginResult(authResp.code);
                this.loginListener.onSuccess(code);
                break;
            default:
                this.loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL, "resp.errCode:" + resp.errCode);
        }

    }
}
