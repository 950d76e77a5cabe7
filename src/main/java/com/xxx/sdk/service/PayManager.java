/*
 * Sets up the payment channels that the SDK configuration turns on and drives one purchase from
 * channel choice to result. init creates each enabled channel object by reflection and records
 * their enum names. pay then asks getPayChannelType for a channel: it either picks the only open
 * one at once or opens PaySelectActivity, and select(String) hands a key back through the stored
 * selection listener. The chosen type goes to reqOrderInfo to create a server order, and the order
 * fields are passed to that channel's pay, whose outcome is relayed to the caller with progress
 * and toast updates posted to the SDK activity's UI thread. init must run first, because
 * openPlatformKeys and config are set only there.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xxx.sdk.activities.PaySelectActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.IPayChannelSelectListener;
import com.xxx.sdk.listener.IPayCreateOrderListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.payplatform.BasePayPlatform;
import com.xxx.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {

    private static PayManager instance;

    /**
     * Holds each channel object initPlatform managed to construct, including one whose init() then
     * threw; onResume walks this list.
     */
    private ArrayList<BasePayPlatform> platforms = new ArrayList<>();
    private SdkConfig config;
    /**
     * Enum names of the channels turned on in the config, in ALIPAY, WEIXIN, GOOGLE order; set by
     * init and read by getPayChannelType.
     */
    private String[] openPlatformKeys;
    private String openPlatformKeysString;
    private PayOrder data;
    private ISDKPayListener listener;
    /**
     * Receives the chosen channel; it is set by getPayChannelType and invoked by select, so select
     * needs it set first.
     */
    private IPayChannelSelectListener iPayChannelSelectListener;

    /**
     * Lookup by type for channels whose init() returned normally; getPlatform fills it lazily.
     */
    private Map<PayPlatformType, BasePayPlatform> platformMap = new HashMap<>();

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * runOnUiThread runs the body at once when already on the UI thread and posts it otherwise, so
     * this can be called from any callback thread.
     */
    private void hideProgress() {
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Instantiates the class named by the enum through its no-argument constructor. The object
     * joins platforms before init() runs but reaches platformMap only if init() returns normally.
     * Any exception is logged and swallowed, which leaves the type out of the map, so a later
     * getPlatform call constructs a fresh instance and tries again.
     */
    private void initPlatform(PayPlatformType type) {
        try {
            BasePayPlatform platform = (BasePayPlatform) Class.forName(type.getPlatformClassName()).newInstance();
            platforms.add(platform);
            platform.init();
            platformMap.put(type, platform);
        } catch (Exception e) {
            Log.e("XSDK", "init platform " + type.name() + " error:", e);
            e.printStackTrace();
        }
    }

    /**
     * Creates a server order for one channel and reports to listener: onSuccess with orderId,
     * orderInfo and orderExtra, or onFailed on HTTP failure, a non-success code or a parsing
     * error. Needs config from init and a logged-in user in DataManager.
     */
    private void reqOrderInfo(final PayPlatformType type, int orderType, final PayOrder data, final IPayCreateOrderListener listener) {
        String gameAppId = config.getGameCfg().getAppId();
        String gameAppKey = config.getGameCfg().getAppKey();
        // LinkedHashMap keeps the parameters in insertion order, which is the order HttpUtil
        // receives them in.
        Map<String, String> params = new LinkedHashMap<>();
        // server-side pay type code for the selected channel
        int sdkPayType;
        // WEIXIN sends 6 or 3 depending on the config's isWxH5 flag, and any type not listed here
        // sends 0.
        switch (type) {
            case ALIPAY: {
                sdkPayType = 1;
                break;
            }
            case WEIXIN: {
                if (SdkManager.getInstance().getSdkConfig().isWxH5()) {
                    sdkPayType = 6;
                } else {
                    sdkPayType = 3;
                }
                break;
            }
            case GOOGLE: {
                sdkPayType = 8;
                break;
            }
            default:{
                sdkPayType = 0;
            }
        }
        params.put("uid", DataManager.getInstance().getCurrLoginedUser().getId());
        params.put("payType", sdkPayType + "");
        params.put("orderType", orderType + "");
        params.put("price", data.getPrice() + "");
        params.put("gameAppId", gameAppId);
        params.put("productID", data.getProductID());
        params.put("productName", data.getProductName());
        params.put("productDesc", data.getProductDesc());
        params.put("roleID", data.getRoleID());
        params.put("roleName", data.getRoleName());
        params.put("roleLevel", data.getRoleLevel());
        params.put("serverID", data.getServerID());
        params.put("serverName", data.getServerName());
        params.put("vip", data.getVip());
        params.put("extra", data.getExtra());
        params.put("accessToken", DataManager.getInstance().getCurrLoginedUser().getToken());
        // Client time in milliseconds since the epoch, as a decimal string.
        params.put("time", System.currentTimeMillis() + "");
        params.put("notifyUrl", data.getPayNotifyUrl());
        params.put("subChannelID", "0");

        HttpUtil.post("/order/create", params, new IHttpListener() {
            @Override
            public void onFailed() {
                Log.w("XSDK", "get order failed.");
                listener.onFailed();
            }

            @Override
            public void onSuccess(String respStr) {
                Log.d("XSDK", "get order result:" + respStr);
                try {
                    JSONObject result = new JSONObject(respStr);
                    // A response without a "code" field leaves resultCode at -1 instead of
                    // throwing.
                    int resultCode = -1;
                    if (result.has("code")) {
                        resultCode = result.getInt("code");
                    }
                    if (resultCode == ServerStateCode.SUCCESS) {
                        // orderId and orderInfo are required, since getString throws when either
                        // is missing and the catch then reports onFailed; orderExtra is optional
                        // and becomes an empty string when absent.
                        String orderId = result.getString("orderId");
                        String orderInfo = result.getString("orderInfo");
                        String orderExtra = result.optString("orderExtra");
                        listener.onSuccess(orderId, orderInfo, orderExtra);
                    } else {
                        Log.w("XSDK", "pay failed.<<get order failed.code:" + resultCode);
                        listener.onFailed();
                    }
                } catch (Exception e) {
                    // The catch also traps exceptions thrown inside listener.onSuccess, so such an
                    // exception is followed by a call to onFailed as well.
                    listener.onFailed();
                    Log.e("XSDK", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Paired with hideProgress, which each callback path in pay calls once the order request
     * finishes.
     */
    private void showProgress() {
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().showProgress(SdkManager.getInstance().getActivity(), true);
            }
        });
    }

    public String[] getOpenPlatformKeys() {
        return openPlatformKeys;
    }

    public String getOpenPlatformKeysString() {
        return openPlatformKeysString;
    }

    /**
     * The listener is stored before choosing so that select can reach it. With exactly one open
     * channel, the choice is made synchronously on the calling thread. With none or several,
     * PaySelectActivity is started with the static pay page URL, and nothing is chosen until
     * select is called.
     */
    public void getPayChannelType(IPayChannelSelectListener listener) {
        iPayChannelSelectListener = listener;
        if (openPlatformKeys.length == 1) {
            select(openPlatformKeys[0]);
        } else {
            SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String payUrl = Constants.getStaticURL("/m_pay_bro.html");
                    Intent intent = new Intent(SdkManager.getInstance().getActivity(), PaySelectActivity.class);
                    intent.putExtra("url", payUrl);
                    SdkManager.getInstance().getActivity().startActivity(intent);
                }
            });
        }

    }

    /**
     * Returns the channel for a type, creating it on first request; returns null when construction
     * or init() fails.
     */
    public BasePayPlatform getPlatform(PayPlatformType platform) {
        if (platformMap.get(platform) == null) {
            initPlatform(platform);
        }
        return platformMap.get(platform);
    }
    /**
     * Enum.valueOf throws IllegalArgumentException for a key that names no PayPlatformType, and
     * NullPointerException for null.
     */
    public BasePayPlatform getPlatform(String payKey) {
        PayPlatformType platform = PayPlatformType.valueOf(payKey);
        if (platformMap.get(platform) == null) {
            initPlatform(platform);
        }
        return platformMap.get(platform);
    }

    public void init() {
        // Replaces both collections, so instances from an earlier init are dropped and onResume no
        // longer reaches them.
        platforms = new ArrayList<>();
        platformMap = new HashMap<>();
        List<String> opens = new ArrayList<>();
        config = SdkManager.getInstance().getSdkConfig();
        if (SdkManager.getInstance().getSdkConfig().isAlipayPayOpenState()) {
            PayPlatformType alipay = PayPlatformType.ALIPAY;
            initPlatform(alipay);
            // The name is listed as open even when initPlatform failed for it, so that channel can
            // still be picked; pay then retries creation and, on a second failure, reports
            // PAY_CHANNEL_NOT_INITED.
            opens.add(alipay.name());
        }
        if (SdkManager.getInstance().getSdkConfig().isWeixinPayOpenState()) {
            PayPlatformType weixin = PayPlatformType.WEIXIN;
            initPlatform(weixin);
            opens.add(weixin.name());
        }
        if (SdkManager.getInstance().getSdkConfig().isGooglePayOpenState()) {
            PayPlatformType google = PayPlatformType.GOOGLE;
            initPlatform(google);
            opens.add(google.name());
        }
        openPlatformKeys = opens.toArray(new String[opens.size()]);
        // Example: with Alipay and Google turned on, the keys are {"ALIPAY", "GOOGLE"} and this
        // string is "ALIPAY#GOOGLE"; with none turned on, the array and the string are both empty.
        openPlatformKeysString = TextUtils.join("#", openPlatformKeys);
    }

    /**
     * Forwards the host's resume to every object in platforms, including any that never made it
     * into platformMap.
     */
    public void onResume() {
        for (BasePayPlatform p : platforms) {
            p.onActivityResume();
        }
    }

    /**
     * Runs channel choice, then order creation with orderType 1, then the channel's pay, in that
     * sequence. Each branch below hides the progress shown at selection and reports to
     * payListener.
     */
    public void pay(Activity activity, final PayOrder data, final ISDKPayListener payListener) {
        this.data = data;
        this.listener = payListener;
        getPayChannelType(new IPayChannelSelectListener() {
            @Override
            public void onSelected(final PayPlatformType type) {
                SdkManager.getInstance().logReport("select_pay_channel", "channel", type.name());
                showProgress();
                SdkManager.getInstance().logReport("create_order");
                reqOrderInfo(type, 1, data, new IPayCreateOrderListener() {
                    @Override
                    public void onFailed() {
                        SdkManager.getInstance().logReport("create_fail");
                        payListener.onFailed(StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED);
                        showTips(StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED, "");
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String orderId, String orderInfo, String extra) {
                        SdkManager.getInstance().logReport("create_success");
                        BasePayPlatform channel = getPlatform(type);
                        SdkManager.getInstance().logReport("pay");
                        // A channel counts only if it exists and reports isInited(); otherwise the
                        // caller gets PAY_CHANNEL_NOT_INITED plus a toast naming the type.
                        if (channel != null && channel.isInited()) {
                            channel.pay(orderId, orderInfo, extra, new ISDKPayListener() {
                                @Override
                                public void onFailed(int code) {
                                    SdkManager.getInstance().logReport("pay_fail", "code：" + code);
                                    hideProgress();
                                    payListener.onFailed(code);
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    SdkManager.getInstance().logReport("pay_success");
                                    hideProgress();
                                    payListener.onSuccess(msg);
                                }
                            });
                        } else {
                            SdkManager.getInstance().logReport("pay_fail", "channel not init type:" + type.name());
                            hideProgress();
                            payListener.onFailed(StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED);
                            showTips(StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED, "channel type:" + String.valueOf(type));
                        }
                    }
                });
            }
        });
    }


    /**
     * Turns a key such as "WEIXIN" into its enum and hands it to the listener saved by
     * getPayChannelType, so that method must have run first; an unknown key throws from valueOf.
     */
    public void select(String key) {
        PayPlatformType type = PayPlatformType.valueOf(key);
        iPayChannelSelectListener.onSelected(type);
    }

    /**
     * Builds a toast from a localized string chosen by code, followed directly by msg. A code not
     * listed leaves the text empty, so only msg is shown. For example, PAY_CHANNEL_NOT_INITED with
     * "channel type:WEIXIN" shows the x_pay_not_open text immediately followed by "channel
     * type:WEIXIN".
     */
    public void showTips(final int code, final String msg) {
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String stringName = null;
                String tips = "";
                switch (code) {
                    case StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED: {
                        // Resource names are plain strings resolved by ResourceUtils at run time,
                        // not compile-time R constants.
                        stringName = "R.string.x_pay_create_order_fail";
                        break;
                    }
                    case StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED: {
                        stringName = "R.string.x_pay_not_open";
                        break;
                    }
                    // These three failure codes share one message.
                    case StateCode.PayStateCode.PAY_FAILED:
                    case StateCode.PayStateCode.PAY_UNKNOWN:
                    case StateCode.PayStateCode.PAY_ERROR: {
                        stringName = "R.string.x_pay_fail";
                        break;
                    }
                    case StateCode.PayStateCode.PAY_CANCEL: {
                        stringName = "R.string.x_pay_cancel";
                        break;
                    }
                    case StateCode.PayStateCode.PAY_REQ_GET_GOODS_FAILED: {
                        stringName = "R.string.x_pay_call_back_fail";
                        break;
                    }
                    case StateCode.PayStateCode.PAY_CONSUME_FAILED: {
                        stringName = "R.string.x_pay_consume_fail";
                        break;
                    }
                }
                if (stringName != null) {
                    tips = ResourceUtils.getString(SdkManager.getInstance().getActivity(), stringName);
                }
                tips = tips +  msg;
                Toast.makeText(SdkManager.getInstance().getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
