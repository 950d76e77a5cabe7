/*
 * Holds path suffixes for server endpoints and web pages, plus activity class names, plugin file
 * details and local storage keys used across the SDK. Suffixes carry no host; getURL and
 * getStaticURL join them to base addresses read from the shared SdkManager configuration at call
 * time, so those two helpers depend on that configuration being set up before they are called.
 */
package com.xxx.sdk.constants;

import com.xxx.sdk.service.SdkManager;

/**
 * Constants
 */
public class Constants {
	/**
	 * Numeric source codes that tell an in-app payment apart from a web payment.
	 */
	public static final int PAY_SOURCE_APP = 1;
	public static final int PAY_SOURCE_WEB = 2;
	/********请求方法名字**************/
	public static final String FUC_INIT = "/user/init";//初始化请求地址
	public static final String FUC_INIT2 = "/v2/user/init";//初始化请求地址

	public static final String FUC_LOGIN = "/user/login";// 登录请求
	public static final String FUC_LOGIN_PHONE = "/user/loginWithPhoneCodeV2";// 手机号登录请求
	public static final String FUN_LOGIN_SDK = "/user/sdkLoginV2";

	public static final String CREATOR_PAY_ORDER_GOOGLE = "/order/createGooglePayOrder";// 谷歌支付
	public static final String PAY_CALL_BACK_GOOGLE = "/payCallback/google";// 谷歌支付后的回调通知再次确认
	public static final String FUC_REFRESH_TOKEN = "/user/refreshToken";
	public static final String FUC_GET_ORDER = "/order/create";
	public static final String FUC_REALNAME_AUTH = "/user/real";
	public static final String FUN_VERIFY = "/user/check";
	public static final String FUC_REGISTER_LOGIN_URL = "/m_login_android_new.html";// 登录URL
	public static final String FUC_LOGIN_URL_2 = "/m_login_android_outside.html";// 登录URL
	public static final String FUC_LOGIN_URL_4 = "/kusdk_login_android_bro.html";// 登录URL
	public static final String FUC_USER_CENTER_2 = "/m_bind_android_outside.html";// 账号管理链接2
	public static final String FUC_USER_CENTER_3 = "/m_bind_android_new_bro.html";// 账号管理链接3
	public static final String FUC_LOGIN_URL = "/m_login_android.html";// 登录URL
	public static final String TOURIST_BIND_PAGE = "/kusdk_tourist_bind_page_bro.html";
	public static final String FUC_USER_CENTER = "/m_usercenter.html";// 账号管理链接
	public static final String FUC_GIFT_CENTER = "/m_gift_bro.html";// 礼包中心
	public static final String PAY_PLATFORM_SELECT_URL = "/m_pay_bro.html";
	public static final String FUC_SUBMIT = "/user/submit";
	public static final String FUN_BIND_SDK = "/user/bindSDKAccount"; // 平台账号绑定链接
	public static final String FUN_LOGIN_ONE_CLICK = "/user/loginWithPhoneOneClick"; // 阿里一号登陆
	public static final String FUN_BINDPHONE = "/user/bind";//账户绑定手机验证码
	public static final String FUN_FORGET_PWD = "/user/forget";//忘记密码
	public static final String LOG_REPORT = "/log/report";//日志上报
	public static final String FUC_REGISTER = "/user/sdkRegister";//注册
	public static final String FUC_SMS = "/user/sms";//发送验证码
	/**
	 * The only API path here with a trailing segment, "/enc", after the action name.
	 */
	public static final String FUC_LOGIN_TOKEN ="/user/tokenLogin/enc" ;
	public static final String FUC_ONLINE_START = "/user/onlineStart";//游戏开始
	public static final String FUC_ONLINE_STOP = "/user/onlineStop";//游戏结束
	public static final String FUC_ONLINE_QUERY = "/user/onlineQuery";//在线查询
	public static final String FUC_REGISTERONEKEY = "/user/registeronekey";//游客注册
	public static final String FUC_UPDATE_DEVICE = "/user/updateDevice";//更新设备号

	/**
	 * Activity class names as strings, so a renamed or moved class is not caught at compile time.
	 */
	public static final String PAY_PLUGIN_ACTIVITY = "com.xxx.sdk.plugin.activities.SimplePayActivity";//支付Activity
	public static final String PAY_PLUGIN_WEBACTIVITY = "com.xxx.sdk.plugin.activities.PayForWebActivity";//支付Activity
	public static final String PAY_PLUGIN_PNAME = "com.xxx.sdk";//支付插件的包名
	public static final String PAY_PLUGIN_APKNAME = "XSDKPayPlugin.apk";//支付插件的名字
	public static final String PAY_PLUGIN_INSTALL_PATH = "/paytend_wx/pay_apk";//SD卡上存放支付插件的路径
	public static final String SKEY_USER = "plocal_users";//SD卡目录文件名
	public static final String TAG = "XSDK";	//TAG
	public static final String PRIVACY_AGREEMENT = "/kusdk_privacy_protect_tip_bro.html";//隐私协议
	/**
	 * SKEY_ values are key names under which data is stored, not the stored data itself.
	 */
	public static final String SKEY_FAST_USERNAME = "plocal_f_username";//快速登录面板最近操作用户
	public static final String SKEY_FAST_PASSWORD = "plocal_f_password";//快速登录面板最近操作用户密码

	/**
	 * Plain concatenation with no separator handling, for example a base of "X" and FUC_LOGIN give
	 * "X/user/login".
	 */
	public static String getURL(String suffix) {
		return SdkManager.getInstance().getSdkConfig().getBaseUrl() + suffix;
	}

	/**
	 * Same concatenation as getURL, but against the configuration's static URL instead of its base
	 * URL.
	 */
	public static String getStaticURL(String suffix) {
		return SdkManager.getInstance().getSdkConfig().getStaticUrl() + suffix;
	}
}
