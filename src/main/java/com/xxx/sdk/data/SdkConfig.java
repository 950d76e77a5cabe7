/*
 * Holds the SDK's runtime configuration, assembled in stages. The constructor takes the game's
 * XConfig and the local Properties, reads the base URL, static URL and channel list at once, and
 * keeps the Properties for later key lookups. fromServerJson then fills contact, SMS, WeChat,
 * payment-switch, real-name and channel settings from the server's init response, and
 * parseVersionInfo adds update details. The AES key and IV arrive through setters, and until those
 * calls run, their fields keep Java defaults. toPayJSON packs the app identity and payment
 * settings into one object.
 */
package com.xxx.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.service.ChannelManager;

import java.util.Properties;

import org.json.JSONObject;

public class SdkConfig {

  /**
   * Both AES values are assigned only through setAESIv and setAESKey and stay null until then.
   */
  private byte[] AESIv;
  private byte[] AESKey;
  private boolean alipayPayOpenState;
  private boolean alipayTestMode;
  private String baseUrl;

  /**
   * Taken from the server key loginChannelIdType; null when that key is absent or not an object.
   */
  private JSONObject channelIdType;

  private boolean checkUpdate;
  private boolean isCloseForceBindMode;
  private boolean payWithPlugin;
  private int payPluginVersion = 0;
  private String downloadUrl;
  private String exitImgUrl;
  private String exitUrl;
  private String findpwdCfg;
  private boolean forceUpdate;
  private boolean googlePayOpenState;
  private XConfig gameCfg;
  private String initChannels;
  /**
   * Boxed, so it is null until fromServerJson has run.
   */
  private Boolean isUserPrivacyAgreementChecked;
  private boolean isOpenPhoneOneClickLogin;
  private Properties props;
  private String qq;
  private boolean realNameCheckEnabled;
  private boolean realNameForceOnLogin;
  private boolean realNameForceOnPay;
  private String sdkChannels;
  private String smsKey;
  private String smsSecret;
  private String staticUrl;
  private boolean unionPayOpenState;
  private boolean unionTestMode;
  private int versionCode;
  private String versionName;
  private String weixinApiKey;
  private String weixinAppID;
  private String weixinParterID;
  private String weixinReferUrl;
  private boolean wxH5;
  private String wxloginAppID;
  private boolean weixinPayOpenState;
  private boolean xcoinOpenState;
  private String xcoinName;
  private int xcoinRatio;

  /**
   * props must not be null. A missing key leaves the matching field null, which initFail then
   * reports as a failure for BASE_URL.
   */
  public SdkConfig(XConfig gameCfg, Properties props) {
    this.baseUrl = props.getProperty("BASE_URL");
    this.staticUrl = props.getProperty("STATIC_URL");
    this.sdkChannels = props.getProperty("SDK_CHANNELS");

    this.gameCfg = gameCfg;
    this.props = props;
  }

  /**
   * 服务器返回的参数
   */
  public SdkConfig fromServerJson(JSONObject json) {
    // With no server data the object is returned unchanged, leaving every server-driven field at
    // its default.
    if (json == null) {
      Log.e("XSDK", "init params is null.");
      return this;
    }

    String website = json.optString("website");
    String phoneNum = json.optString("phoneNum");
    qq = json.optString("qq");
    // optString yields an empty string for a missing key, so website "w" with no phone number and
    // qq "1" gives "w;;1".
    findpwdCfg = website + ";" + phoneNum + ";" + qq;
    smsKey = json.optString("smsKey");
    smsSecret = json.optString("smsSecret");
    weixinAppID = json.optString("weixinAppID");
    wxloginAppID = json.optString("wxloginAppID");
    weixinParterID = json.optString("weixinParterID");
    weixinApiKey = json.optString("weixinApiKey");
    weixinReferUrl = json.optString("weixinReferUrl");
    // Missing boolean keys fall back to false, whether or not a default is given.
    wxH5 = json.optBoolean("weixinH5", false);
    alipayTestMode = json.optBoolean("alipayTestMode");
    unionTestMode = json.optBoolean("unionTestMode");
    exitImgUrl = json.optString("exitImgUrl");
    exitUrl = json.optString("exitUrl");
    isCloseForceBindMode = json.optBoolean("isCloseForceBindMode");
    payWithPlugin = json.optBoolean("payWithPlugin", false);

    // optString turns a JSON 1 or "1" into "1", so either one enables a switch; a missing key, 0
    // or true leaves it off.
    weixinPayOpenState = "1".equals(json.optString("weixinPayOpenState"));
    alipayPayOpenState = "1".equals(json.optString("alipayPayOpenState"));
    unionPayOpenState = "1".equals(json.optString("unionPayOpenState"));
    xcoinOpenState = "1".equals(json.optString("xcoinOpenState"));
    googlePayOpenState = "1".equals(json.optString("googlePayOpenState"));
    realNameCheckEnabled = json.optBoolean("realNameCheckEnabled", false);
    realNameForceOnLogin = json.optBoolean("realNameForceOnLogin", false);
    realNameForceOnPay = json.optBoolean("realNameForceOnPay", false);
    // A missing xcoinName becomes "X币", and a missing or non-numeric xcoinRatio becomes 1.
    xcoinName = json.optString("xcoinName", "X币");
    xcoinRatio = json.optInt("xcoinRatio", 1);
    isUserPrivacyAgreementChecked = json.optBoolean("isUserPrivacyAgreementChecked", false);
    // ChannelManager combines the game config, the SDK_CHANNELS value read in the constructor and
    // the server's initChannels string (empty if absent) into the stored list.
    initChannels =
        ChannelManager.getInstance()
            .mergeChannelsTypes(gameCfg, sdkChannels, json.optString("initChannels"));
    channelIdType = json.optJSONObject("loginChannelIdType");
    isOpenPhoneOneClickLogin = json.optBoolean("isOpenPhoneOneClickLogin", false);

    return this;
  }

  public byte[] getAESIv() {
    return AESIv;
  }

  public byte[] getAESKey() {
    return AESKey;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public JSONObject getChannelIdType() {
    return channelIdType;
  }

  /**
   * Returns the primitive flag boxed as a Boolean, never null.
   */
  public Boolean getCloseForceBindMode() {
    return isCloseForceBindMode;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getExitImgUrl() {
    return exitImgUrl;
  }

  public String getExitUrl() {
    return exitUrl;
  }

  public String getFindpwdCfg() {
    return findpwdCfg;
  }

  public XConfig getGameCfg() {
    return gameCfg;
  }

  public String getInitChannels() {
    return initChannels;
  }

  /**
   * Unboxes the stored Boolean, so calling this before fromServerJson throws a
   * NullPointerException.
   */
  public boolean getIsUserPrivacyAgreementChecked() {
    return isUserPrivacyAgreementChecked;
  }

  public int getPayPluginVersion() {
    return payPluginVersion;
  }

  public String getQQ() {
    return qq;
  }

  public String getSmsKey() {
    return smsKey;
  }

  public String getSmsSecret() {
    return smsSecret;
  }

  public String getStaticUrl() {
    return staticUrl;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getWeixinApiKey() {
    return weixinApiKey;
  }

  public String getWeixinAppID() {
    return weixinAppID;
  }

  public String getWeixinParterID() {
    return weixinParterID;
  }

  public String getWeixinReferUrl() {
    return weixinReferUrl;
  }

  public String getWxloginAppID() {
    return wxloginAppID;
  }


  /**
   * 获取配置中对应的数字参数值
   */
  public int getXParamsIntByKey(String key) {
    // Integer.valueOf throws NumberFormatException when the key is missing or not a decimal
    // integer; "15" gives 15.
    return Integer.valueOf(props.getProperty(key));
  }

  /**
   * 获取配置中对应的字符串参数值
   */
  public String getXParamsStringByKey(String key) {
    return props.getProperty(key);
  }

  public String getXcoinName() {
    return xcoinName;
  }


  /**
   * 配置获取失败
   */
  public boolean initFail() {
    // Fails when BASE_URL was empty or missing. Otherwise it succeeds only if gameCfg exists and
    // reports no failure of its own, so a set base URL with a null gameCfg still counts as failed.
    if (TextUtils.isEmpty(baseUrl)) return true;
    if (gameCfg != null && !gameCfg.initFail()) return false;
    return true;
  }

  /**
   * 支付宝支付开关
   */
  public boolean isAlipayPayOpenState() {
    return alipayPayOpenState;
  }

  public boolean isAlipayTestMode() {
    return alipayTestMode;
  }

  public boolean isCheckUpdate() {
    return checkUpdate;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  /**
   * Google支付开关
   */
  public boolean isGooglePayOpenState() {
    return googlePayOpenState;
  }

  public boolean isOpenPhoneOneClickLogin() {
    return isOpenPhoneOneClickLogin;
  }

  public boolean isPayWithPlugin() {
    return payWithPlugin;
  }

  public boolean isRealNameCheckEnabled() {
    return realNameCheckEnabled;
  }

  public boolean isRealNameForceOnLogin() {
    return realNameForceOnLogin;
  }

  public boolean isRealNameForceOnPay() {
    return realNameForceOnPay;
  }

  /**
   * 银联支付开关
   */
  public boolean isUnionPayOpenState() {
    return unionPayOpenState;
  }

  public boolean isUnionTestMode() {
    return unionTestMode;
  }

  /**
   * 微信支付开关
   */
  public boolean isWeixinPayOpenState() {
    return weixinPayOpenState;
  }

  public boolean isWxH5() {
    return wxH5;
  }

  /**
   * Xcoin支付开关
   */
  public boolean isXcoinOpenState() {
    return xcoinOpenState;
  }

  /**
   * 解析版本信息
   */
  public void parseVersionInfo(JSONObject json) {
    // json must not be null. The update flags are true only for the integer 1, so a missing key or
    // a 2 both give false.
    checkUpdate = (json.optInt("checkUpdate") == 1);
    // versionCode is 0, and versionName and downloadUrl are empty strings, when their keys are
    // absent.
    versionCode = json.optInt("versionCode", 0);
    versionName = json.optString("versionName");
    downloadUrl = json.optString("downloadUrl");
    forceUpdate = (json.optInt("forceUpdate") == 1);
  }

  public void setAESIv(byte[] AESIv) {
    this.AESIv = AESIv;
  }

  public void setAESKey(byte[] AESKey) {
    this.AESKey = AESKey;
  }

  public void setWeixinReferUrl(String weixinReferUrl) {
    this.weixinReferUrl = weixinReferUrl;
  }


  /**
   * If gameCfg is null, the NullPointerException from getAppId is caught below and an empty object
   * is returned. Null string fields, such as the WeChat IDs before fromServerJson, are left out
   * because org.json removes null values.
   */
  public JSONObject toPayJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("appID", gameCfg.getAppId());
      json.put("appKey", gameCfg.getAppKey());

      json.put("isAliSandbox", alipayTestMode);
      json.put("isUnionTestMode", unionTestMode);

      json.put("wxAppID", weixinAppID);
      json.put("wxParterID", weixinParterID);
      json.put("wxApiKey", weixinApiKey);
      json.put("contractQQ", qq);

      json.put("wxReferUrl", weixinReferUrl);
      json.put("wxH5", wxH5);

      // Payment switches go out as JSON booleans, not as the "1" strings they were parsed from.
      json.put("weixinPayOpenState", weixinPayOpenState);
      json.put("alipayPayOpenState", alipayPayOpenState);
      json.put("unionPayOpenState", unionPayOpenState);
      json.put("xcoinOpenState", xcoinOpenState);
      json.put("googlePayOpenState", googlePayOpenState);
      json.put("xcoinName", xcoinName);
      // xcoinRatio is 0 here if fromServerJson never ran, since only that method sets it to 1 when
      // the key is missing.
      json.put("xcoinRatio", xcoinRatio);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

}
