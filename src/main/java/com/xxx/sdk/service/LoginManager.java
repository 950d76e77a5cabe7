/*
 * Wraps the account server's HTTP calls for an Android game SDK: init, the login variants,
 * registration, phone binding, real-name auth, password reset, SMS codes, token refresh and
 * game-data reporting. Each public method builds a map of string form fields from SdkManager's
 * game config and GUtils device helpers, posts it with HttpUtil.post, and handles the reply in an
 * anonymous IHttpListener. That listener reads the JSON "code", compares it with
 * ServerStateCode.SUCCESS, updates shared state held by SdkManager, DataManager and
 * ChannelManager, and then calls the caller's listener. Most logins end in loginHttp, which
 * records the session and account flags. The apiToken field carries a value from a NOT_ACCOUNT
 * login reply into the later auto-bind and one-click phone logins. Calls that need a signed-in
 * user read it from DataManager and fail at once if it is absent.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.Base64;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.MSAHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;
import com.xxx.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A lazily created singleton. Its only own state is apiToken; all other session data lives in the
 * manager singletons it calls.
 */
public class LoginManager {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static LoginManager instance;

    /**
     * Set only in loginHttp when the server answers NOT_ACCOUNT, and read by
     * loginWithAutoBindByChannel and loginWithPhoneOneClick. It stays null until such a reply
     * arrives. Each later NOT_ACCOUNT reply overwrites it, with an empty string if the reply has
     * no apiToken, because optString defaults to "".
     */
    private String apiToken;

    /**
     * Requests a server-generated account. On SUCCESS it resets the per-account state to that of a
     * fresh account (register sign on, zero coins, no real-name auth, age 0) and hands the
     * generated id, name, token, login name and password to the listener. The token lifetime
     * defaults to 3600 when the reply omits it. The package name comes from SdkManager's activity,
     * while the device id comes from the activity passed in.
     */
    private void doRegisterOnekey(final Activity activity, String extra, final ISDKRegisterOnekeyListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID);
        params.put("extra", extra);
        params.put("time", time);
        // String concatenation turns the sub-channel id into text, whatever numeric type the
        // getter returns.
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        params.put("clientVersion", SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion());
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
        // The same osType literal is also sent by bindPhone, init, loginChannel and
        // loginWithPhoneCode.
        params.put("osType", "1");

        params.put("deviceID", GUtils.getUniDeviceID(activity));
        params.put("deviceType", android.os.Build.MODEL);

        HttpUtil.post("/user/registeronekey", params, new IHttpListener() {
            @Override
            public void onFailed() {
                // A transport failure maps to SERVER_FAILED, the same code as a non-success reply.
                // Only a parse error gives SERVER_EXCEPTION.
                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws if "code" is missing or not numeric, which lands in the catch
                    // below and reports SERVER_EXCEPTION.
                    int code = json.getInt("code");
                    Log.d("XSDK", "registerOnekey result code:" + code);
                    if (code == ServerStateCode.SUCCESS) {//注册成功
                        // Marks the session as coming from a registration. loginHttp overwrites
                        // this flag on every successful login.
                        SdkManager.getInstance().setLoginByRegisterSign(true);
                        DataManager.getInstance().setCoinNum(0);
                        SdkManager.getInstance().setRealnameAuth(false);
                        SdkManager.getInstance().setRealnameAge(0);
                        // optString yields an empty string when phoneNum is absent, so a fresh
                        // account stores "" as its bound number.
                        SdkManager.getInstance().setBindingPhoneNumber(json.optString("phoneNum"));
                        // getString throws for any missing id, name, accessToken, loginName or
                        // password. A SUCCESS reply lacking one of them therefore reports
                        // SERVER_EXCEPTION, after the state setters above have already run.
                        listener.onSuccess(json.getString("id"), json.getString("name"), json.getString("accessToken"), json.getString("loginName"), json.getString("password"), json.optLong("tokenInvalidTimes", 3600L));
                    } else {

                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                    }

                } catch (Exception e) {
                    Log.e("XSDK", "registerOnekey:", e);
                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                }
            }
        });
    }

    /**
     * Creates the instance on the first call and returns the stored one on every later call.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Reports device identifiers and screen data to the server. Results are only logged, and
     * nothing is returned to any caller. Exceptions raised while the fields are gathered are
     * logged and swallowed, so the request may not be sent at all.
     */
    private void updateDevice(Activity activity, String oaid) {
        try {
            String imei = GUtils.getIMEI(activity);
            Log.d("XSDK", "update device . the oaid is " + oaid + "; imei:" + imei);

            String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", appID);
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            // TextUtils.isEmpty treats null and "" alike, so the imei and oaid keys are always
            // present with a non-null value.
            params.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
            params.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
            params.put("macAddr", GUtils.getMacAddress(activity));
            params.put("deviceType", android.os.Build.MODEL);
            params.put("dpi", GUtils.getScreenDpi(activity));
            params.put("time", "" + System.currentTimeMillis());
            // The location value is the same fixed literal here, in init and in submitGameData.
            params.put("location", "unknown");
            Log.d("XSDK", "update device id:" + params.get("deviceID"));
            // Both callbacks only write to the log, so a failed update is never retried or
            // reported.
            HttpUtil.post("/user/updateDevice", params, new IHttpListener() {
                @Override
                public void onFailed() {
                    Log.e("XSDK", "update device info failed.");

                }

                @Override
                public void onSuccess(String result) {
                    Log.d("XSDK", "update device info success. result:" + result);
                }
            });


        } catch (Exception e) {
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks MSAHelper for device ids asynchronously and always goes on to updateDevice. The OAID is
     * sent on success, and an empty string is sent when the lookup fails. Only the oaid of the
     * three ids is forwarded.
     */
    private void updateDeviceInfo(final Activity activity) {
        MSAHelper.getInstance().getDeviceIds(activity, new MSAHelper.IMSAListener() {
            @Override
            public void onFailed(String msg) {
                updateDevice(activity, "");
            }

            @Override
            public void onSuccess(String oaid, String vaid, String aaid) {
                updateDevice(activity, oaid);
            }
        });
    }

    /**
     * Submits the user's real name and ID card number together with the current uid and access
     * token. On SUCCESS it marks the account as real-name verified and works out the age locally
     * from idCardNo with GUtils.getAgeByIdCard, instead of reading it from the reply.
     */
    public void auth(String idCardName, final String idCardNo, String extra, String extra1, final ISDKListener listener) {
        SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
        // Without a signed-in user the listener gets AUTH_FAILED synchronously, before any request
        // is made.
        if (currUser == null) {
            Log.e("XSDK", "user not login. auth failed");
            listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", currUser.getId());
        params.put("gameAppId", appID);
        params.put("accessToken", currUser.getToken());
        params.put("realName", idCardName);
        params.put("idCardNo", idCardNo);

        HttpUtil.post("/user/real", params, new IHttpListener() {
            @Override
            public void onFailed() {
                // A transport failure and a non-success reply both give AUTH_FAILED. Only a parse
                // error gives AUTH_EXCEPTION.
                listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "auth result:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS) {
                        SdkManager.getInstance().setRealnameAuth(true);
                        // idCardNo is declared final so this callback can read it.
                        SdkManager.getInstance().setRealnameAge(GUtils.getAgeByIdCard(idCardNo));
                        listener.onSuccess();
                    } else {

                        listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "auth:", e);
                    listener.onFailed(StateCode.AuthStateCode.AUTH_EXCEPTION);
                }
            }
        });
    }

    /**
     * Delegates to ChannelManager unchanged. Any checks on platform happen there.
     */
    public void bindChannel(String platform, String bindParam, IChannelBindListener listener) {
        ChannelManager.getInstance().bindChannel(platform, bindParam, listener);
    }

    /**
     * Binds a phone number to the signed-in account using an SMS code. The listener gets code 1
     * when no user is signed in or the connection fails, the server's own code plus its "reason"
     * text on a non-success reply, and 2 on a parse error. On SUCCESS the number is stored as the
     * bound phone.
     */
    public void bindPhone(final String phoneNum, String authCode, String extra, String extra1, final IChannelBindListener listener) {
        SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
        if (currUser == null) {
            Log.e("XSDK", "user not login. bindPhone failed");
            // This early return happens before any request is made, so the failure callback runs
            // on the caller's thread.
            listener.onFailed(1,"user not login. bindPhone failed");
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", currUser.getId());
        params.put("gameAppId", appID);
        params.put("phone", phoneNum);
        params.put("code", authCode);
        // The access token of the signed-in user ties the binding to the session that DataManager
        // currently holds.
        params.put("accessToken", currUser.getToken());
        params.put("clientVersion", SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion());
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
        params.put("osType", "1");

        HttpUtil.post("/user/bind", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(1,"server connected failed");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "bind result json:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS) {
                        //成功
                        SdkManager.getInstance().setBindingPhoneNumber(phoneNum);
                        listener.onSuccess();
                    } else {
                        //失败
                        String errMsg=json.optString("reason");
                        Log.e("XSDK", "bindPhone failed. reason:" + json.optString("reason"));
                        listener.onFailed(code,errMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("XSDK", "bindPhone:", e);
                    listener.onFailed(2,"server connected exception");
                }

            }
        });
    }

    /**
     * Sends the same parameter map to the same endpoint as the IChannelBindListener overload. It
     * differs only in reporting bare numeric codes: 1 for no user or a transport failure, the
     * server code on rejection, 2 on a parse error.
     */
    public void bindPhone(final String phoneNum, String authCode, String extra, String extra1, final ISDKListener listener) {
        SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
        if (currUser == null) {
            Log.e("XSDK", "user not login. bindPhone failed");
            listener.onFailed(1);
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", currUser.getId());
        params.put("gameAppId", appID);
        params.put("phone", phoneNum);
        params.put("code", authCode);
        params.put("accessToken", currUser.getToken());
        params.put("clientVersion", SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion());
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
        params.put("osType", "1");

        HttpUtil.post("/user/bind", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(1);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "bind result json:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS) {
                        //成功
                        SdkManager.getInstance().setBindingPhoneNumber(phoneNum);
                        listener.onSuccess();
                    } else {
                        //失败
                        Log.e("XSDK", "bindPhone failed. reason:" + json.optString("reason"));
                        listener.onFailed(code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("XSDK", "bindPhone:", e);
                    listener.onFailed(2);
                }

            }
        });
    }

    /**
     * Resets a password using the phone number and an SMS code, and needs no signed-in user. On
     * success the listener gets empty id, name and token with lifetime 0, so that callback carries
     * no session.
     */
    public void forgetPwd(final String phone, String passwd, String phoneAuthCode, final ILoginListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID);
        params.put("phone", phone);
        params.put("code", phoneAuthCode);
        params.put("password", passwd);

        HttpUtil.post("/user/forget", params, new IHttpListener() {
            @Override
            public void onFailed() {
                // Code 1 covers both a transport failure and a server rejection. Code 2 is used
                // only when the reply cannot be parsed.
                listener.onFailed(1, "找回密码失败");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "find pwd result json:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS) {
                        listener.onSuccess("", "", "",0L);
                    } else {

                        listener.onFailed(1, json.optString("reason"));
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "forgetPwd:", e);
                    listener.onFailed(2, "操作异常");
                }
            }
        });
    }

    /**
     * Handshakes with the server. It sends device data plus the SDK's AES key and IV, receives an
     * AES-encrypted config blob, applies it, initializes ChannelManager and PayManager, reports
     * success, and then starts the device report.
     */
    public void init(final Activity activity, final ISDKListener listener) {
        try {
            String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            // key and iv are final so the callback decrypts with exactly the pair sent in this
            // request.
            final byte[] aesKey = SdkManager.getInstance().getSdkConfig().getAESKey();
            final byte[] aesIv = SdkManager.getInstance().getSdkConfig().getAESIv();

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", appID);
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            params.put("macAddr", GUtils.getMacAddress(activity));
            params.put("deviceType", android.os.Build.MODEL);
            params.put("osType", "1");
            params.put("dpi", GUtils.getScreenDpi(activity));
            params.put("time", "" + System.currentTimeMillis());
            params.put("location", "unknown");
            params.put("packageName", activity.getPackageName());
            // The AES key travels RSA-encrypted, so only the holder of the matching private key
            // can read it. The IV is only Base64-encoded.
            params.put("key", EncryptUtils.RSAEncryptKey(aesKey));
            params.put("iv", Base64.encode(aesIv));
            Log.d("XSDK", "init device id:" + params.get("deviceID"));
            HttpUtil.post("/v2/user/init", params, new IHttpListener() {
                @Override
                public void onFailed() {
                    listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        Log.d("XSDK", "init result:" + result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // The nested try splits the outcomes. Any failure after a SUCCESS code
                        // (decoding, decryption, config parsing, manager init) gives
                        // INIT_EXCEPTION. A non-success code or malformed outer JSON gives
                        // INIT_FAILED.
                        if (code == ServerStateCode.SUCCESS) {
                            // ok
                            try {
                                // The "data" field is Base64 text of AES ciphertext. Decrypting it
                                // with the same key and IV yields the JSON with "config" and the
                                // version info.
                                byte[] encrypted = Base64.decode2Bytes(json.getString("data"));
                                String data = EncryptUtils.AESDecrypt(encrypted, aesKey, aesIv);
                                JSONObject initJson = new JSONObject(data);
                                Log.d("XSDK", "initJson:" + initJson);
                                // optJSONObject returns null when "config" is absent, and that
                                // null is passed on as is.
                                SdkManager.getInstance().getSdkConfig().fromServerJson(initJson.optJSONObject("config"));
                                SdkManager.getInstance().getSdkConfig().parseVersionInfo(initJson);
                                // The channel and pay managers are initialized only after the
                                // server config has been applied.
                                ChannelManager.getInstance().init();
                                PayManager.getInstance().init();

                                // The device report below starts only after the caller's onSuccess
                                // has returned.
                                listener.onSuccess();

                                updateDeviceInfo(activity);
                            } catch (Exception e) {
                                listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
                                e.printStackTrace();
                            }
                        } else {
                            listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                        }
                    } catch (Exception e) {
                        Log.e("XSDK", "init failed:", e);
                        listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                    }

                }
            });


        } catch (Exception e) {
            // This catches synchronous failures while the request is being built, such as key
            // encryption or device lookups, and reports INIT_EXCEPTION without sending anything.
            listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Account-and-password login. The password goes under the key "passport", and the request uses
     * the "1" type value.
     */
    public void login(String userName, String passwd, ILoginListener listener) {

        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String time = "" + System.currentTimeMillis();

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("name", userName);
        params.put("passport", passwd);
        params.put("gameAppId", appID);
        params.put("time", time);
        loginHttp("/user/login", params, listener, false);
    }

    /**
     * Logs in through a third-party channel. loginParam is forwarded as verifyData, the numeric
     * channel id comes from ChannelManager, and the package name is sent as both paramId and
     * packageName.
     */
    public void loginChannel(String platform, String loginParam, ILoginListener listener) {
        // throws for an unknown platform name
        ChannelType.valueOf(platform);
        // Because valueOf runs first, an unknown platform name throws to the caller before any
        // request is made or any listener is called.
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        int channelID = ChannelManager.getInstance().getChannelId(platform);
        String clientVersion = SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion();

        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", Integer.toString(channelID));
        params.put("gameAppId", appID);
        params.put("paramId", SdkManager.getInstance().getActivity().getPackageName());
        params.put("verifyData", loginParam);
        params.put("clientVersion", clientVersion);
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
        params.put("osType", "1");


        params.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
        params.put("deviceType", android.os.Build.MODEL);
        loginHttp("/user/sdkLoginV2", params, listener, false);
    }

    /**
     * Shared reply handler for the login-style calls. On SUCCESS it updates coins, the bound
     * phone, the guest-first-login flag, real-name state and age. It then saves the user as
     * current and as the saved login list, records channel bindings and the register sign, and
     * passes id, name, token and lifetime to the listener. NOT_ACCOUNT keeps apiToken and reports
     * LOGIN_NOT_REGISTER_CODE. TOKEN_EXPIRE reports SILENT_TOKEN_EXPIRE. Any other code reports
     * LOGIN_FAILED with the server's reason.
     */
    public void loginHttp(String url, Map<String, String> params, final ILoginListener listener, boolean useEncrypt) {
        HttpUtil.post(url, params, new IHttpListener() {
            @Override
            public void onFailed() {
                // The message is looked up by resource name through ResourceUtils, using
                // SdkManager's activity.
                listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_login_fail"));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    Log.d("XSDK", "login result code:" + code);
                    if (code == ServerStateCode.SUCCESS) {
                        // optLong defaults the coin count to 0 when the reply omits it.
                        DataManager.getInstance().setCoinNum(json.optLong("coinNum", 0));
                        // getString throws when phoneNum is missing. A SUCCESS reply without it
                        // therefore ends in LOGIN_EXCEPTION, after the coin count has already been
                        // set.
                        SdkManager.getInstance().setBindingPhoneNumber(json.getString("phoneNum"));
                        // The guest-first-login flag changes only when the key is present.
                        // Otherwise the earlier value is kept.
                        if (json.has("isGuestFirstLoginToday"))
                            SdkManager.getInstance().setIsGuestFirstLoginToday(json.getBoolean("isGuestFirstLoginToday"));
                        // The account counts as verified only if realName is present, is not the
                        // text "null", and is non-empty. For example, "" gives false, a JSON null
                        // read as "null" gives false, and any non-empty name gives true.
                        if (json.has("realName") && !json.getString("realName").equals("null")) {
                            if (json.getString("realName").length() > 0) { //如果实名制字段有数据则表示已经实名制了
                                SdkManager.getInstance().setRealnameAuth(true);
                            } else {
                                SdkManager.getInstance().setRealnameAuth(false);
                            }
                        } else {
                            SdkManager.getInstance().setRealnameAuth(false);
                        }
                        // optInt gives 0 for a non-numeric age, and a missing key also leads to 0,
                        // so age is always reset on each login.
                        if (json.has("age")) {
                            int age = json.optInt("age", 0);
                            SdkManager.getInstance().setRealnameAge(age);
                        } else {
                            SdkManager.getInstance().setRealnameAge(0);
                        }
                        // accessToken is required and throws if missing. password is optional and
                        // defaults to "".
                        String accessToken=json.getString("accessToken");
                        String password=json.optString("password");
                        String uid=json.getString("id");
                        String name=json.getString("name");
                        String loginName=json.getString("name");
                        // The session is set in DataManager before the saved-user list is written.
                        DataManager.getInstance().setCurrLoginedUser(uid, name, loginName, password,accessToken);
                        SimpleUser loginUser = new SimpleUser(uid, name, loginName, password, accessToken, true);
                        List<SimpleUser> lst = new ArrayList<SimpleUser>();
                        lst.add(loginUser);
                        // saveLoginedUsers receives a one-element list holding only this login.
                        DataManager.getInstance().saveLoginedUsers(SdkManager.getInstance().getActivity(), lst);

                        // An empty bindSDKChannel array marks the player as a guest. This file
                        // only ever sets the guest flag to true. If the key holds a non-array
                        // value, optJSONArray returns null and length() throws, which leads to
                        // LOGIN_EXCEPTION.
                        if (json.has("bindSDKChannel")) {
                            JSONArray channelArray = json.optJSONArray("bindSDKChannel");
                            if (channelArray.length() <= 0) {
                                SdkManager.getInstance().setGuest(true); //标记为此玩家还没绑定任何渠道
                            }
                            ChannelManager.getInstance().setUserId2BindChannelIds(json.getString("id"), channelArray);
                        }


                        // optBoolean defaults to false, so a normal login clears the register sign
                        // left by an earlier registration.
                        boolean isAutoRegister = json.optBoolean("isAutoRegister");
                        SdkManager.getInstance().setLoginByRegisterSign(isAutoRegister);
                        listener.onSuccess(json.getString("id"), json.getString("name"), accessToken, json.optLong("tokenInvalidTimes", 3600L));

                    } else if (code == ServerStateCode.NOT_ACCOUNT) {
                        // Stored so that a following auto-bind or one-click phone login can
                        // continue this unregistered attempt.
                        apiToken = json.optString("apiToken");
                        listener.onFailed(StateCode.LoginStateCode.LOGIN_NOT_REGISTER_CODE, json.optString("reason"));
                    } else if (code == ServerStateCode.TOKEN_EXPIRE) {
                        listener.onFailed(StateCode.LoginStateCode.SILENT_TOKEN_EXPIRE, json.optString("reason"));
                    } else {
                        listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, json.optString("reason"));
                    }

                } catch (Exception e) {
                    Log.e("XSDK", "loginHttp:", e);
                    // A parse error, or a required field missing from a SUCCESS reply, ends here
                    // with a resource-based message.
                    listener.onFailed(StateCode.LoginStateCode.LOGIN_EXCEPTION, ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_login_error"));
                }
            }
        });
    }

    /**
     * Finishes a channel login that was answered NOT_ACCOUNT by registering through
     * /user/sdkRegister with the stored apiToken. It goes through loginHttp, so success sets up
     * the full session. Unlike loginChannel, channelName is not checked against ChannelType.
     */
    public void loginWithAutoBindByChannel(String channelName, ILoginListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        int channelID = ChannelManager.getInstance().getChannelId(channelName);

        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", "" + channelID);
        params.put("gameAppId", appID);
        params.put("paramId", SdkManager.getInstance().getActivity().getPackageName());
        // apiToken is null here unless a NOT_ACCOUNT reply has been handled earlier in this
        // process.
        params.put("apiToken", apiToken);
        params.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
        params.put("deviceType", android.os.Build.MODEL);

        loginHttp("/user/sdkRegister", params, listener, false);
    }

    /**
     * Logs in with a phone number and SMS code. The reply is handled by loginHttp like every other
     * login.
     */
    public void loginWithPhoneCode(String phoneNum, String authCode, ILoginListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNum);
        params.put("code", authCode);
        params.put("gameAppId", appID);
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());
        params.put("osType", "1");
        params.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
        params.put("deviceType", android.os.Build.MODEL);
        loginHttp("/user/loginWithPhoneCodeV2", params, listener, false);
    }

    /**
     * One-click phone login. The caller's deviceId goes under deviceIdentifier, separate from the
     * GUtils device id sent as deviceID. authInfo is forwarded as verifyData, and the stored
     * apiToken is attached.
     */
    public void loginWithPhoneOneClick(String deviceId, String authInfo, final ILoginListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        // Brand and model joined by a space; for example, BRAND "acme" and MODEL "X1" give "acme
        // X1".
        String deviceName = android.os.Build.BRAND + " " + android.os.Build.MODEL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceIdentifier", deviceId);
        params.put("deviceAliasName", deviceName);
        params.put("gameAppId", appID);
        params.put("packageName", SdkManager.getInstance().getActivity().getPackageName());

        params.put("apiToken", apiToken);

        params.put("verifyData", authInfo);
        params.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
        params.put("deviceType", android.os.Build.MODEL);
        loginHttp("/user/loginWithPhoneOneClick", params, listener, false);
    }

    /**
     * Silent login with a saved uid and token. It builds a JSON body, signs selected fields with
     * the app key via GUtils.md5Sign, encrypts the whole JSON with EncryptUtils.encryptRequest
     * keyed by the timestamp, and posts only "data" and "dataTime". The shared loginHttp handler
     * processes the reply.
     */
    public void loginWithToken(String id,String token,ILoginListener listener) {
        Map<String, String> params = new HashMap<String, String>();
            try {
                String time = "" + System.currentTimeMillis();
                String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
                String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
                String clientVersion = SdkManager.getInstance().getSdkConfig().getGameCfg().getSdkVersion();
                // This is the short standard-time name from the default time zone; with daylight
                // false it is never the summer-time name.
                String timezone=TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

                JSONObject requestParams = new JSONObject();
                requestParams.put("uid", id);
                requestParams.put("accessToken", token);
                requestParams.put("gameAppId", appID);
                requestParams.put("time", time);
                requestParams.put("timezone", timezone);
                //生成sign
                Map<String, String> signParams = new HashMap<String, String>();
                signParams.put("uid", id);
                signParams.put("accessToken", token);
                signParams.put("gameAppId", appID);
                signParams.put("time", time);
                signParams.put("timezone", timezone);
                signParams.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
                signParams.put("deviceType", android.os.Build.MODEL);
                String sign = GUtils.md5Sign(signParams, appKey);
                requestParams.put("sign", sign);

                requestParams.put("clientVersion", clientVersion);
                requestParams.put("osType", "1");
                requestParams.put("deviceID", GUtils.getUniDeviceID(SdkManager.getInstance().getContext()));
                requestParams.put("deviceType", android.os.Build.MODEL);

                // The same time string is used in the signature, passed to encryptRequest and sent
                // as dataTime, so all three must stay identical.
                String base64Str = EncryptUtils.encryptRequest(requestParams.toString(), time);
                EncryptUtils.sha(String.format("data=%s&timestamp=%s", base64Str, time));

                params.put("data", base64Str);
                params.put("dataTime", time);

            } catch (Exception e) {
                e.printStackTrace();
            }

        loginHttp("/user/tokenLogin/enc", params, listener, true);
    }

    /**
     * Asks the server for a fresh token. It does not go through loginHttp, so no DataManager or
     * SdkManager state changes; the caller gets the new token through onSuccess. The lifetime
     * defaults to 3600.
     */
    public void refreshToken(String uid, String accessToken, final ILoginListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("accessToken", accessToken);
        params.put("gameAppId", SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId());
        params.put("time", "" + System.currentTimeMillis());
        Log.d("XSDK", "begin refresh token");
        HttpUtil.post("/user/refreshToken", params, new IHttpListener() {
            @Override
            public void onFailed() {
                // Transport failures and non-success replies both map to LOGIN_FAILED, and parse
                // errors map to LOGIN_EXCEPTION.
                listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, "刷新token失败");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    Log.d("XSDK", "refresh token result code:" + code);
                    if (code == ServerStateCode.SUCCESS) {
                        listener.onSuccess(json.getString("id"), json.getString("name"), json.getString("accessToken"), json.optLong("tokenInvalidTimes", 3600L));
                    } else {
                        listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, json.optString("reason"));
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "refreshToken:", e);
                    listener.onFailed(StateCode.LoginStateCode.LOGIN_EXCEPTION, "刷新token异常");
                }
            }
        });
    }

    /**
     * Registers an account of the caller-given type, with mobileAuthCode sent under the key
     * "extra". On SUCCESS it resets coins and real-name state but does not store the user in
     * DataManager. The caller decides what to do with the returned id and token.
     */
    public void register(Activity activity, String type, String userName, String passwd, String mobileAuthCode, final ILoginListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("name", userName);
        params.put("passport", passwd);
        params.put("gameAppId", appID);
        params.put("extra", mobileAuthCode);
        params.put("time", time);
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        params.put("deviceID", GUtils.getUniDeviceID(activity));
        params.put("deviceType", android.os.Build.MODEL);

        // This endpoint is shared with loginWithAutoBindByChannel and registerWithDeviceId, and
        // the fields sent decide the kind of registration.
        HttpUtil.post("/user/sdkRegister", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, "注册失败");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    Log.d("XSDK", "register result code:" + code);
                    if (code == ServerStateCode.SUCCESS) {
                        DataManager.getInstance().setCoinNum(0);
                        SdkManager.getInstance().setRealnameAuth(false);
                        SdkManager.getInstance().setRealnameAge(0);
                        listener.onSuccess(json.getString("id"), json.getString("name"), json.getString("accessToken"), json.optLong("tokenInvalidTimes", 3600L));
                    } else {

                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, json.optString("reason"));
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "register:", e);
                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION, "注册异常");
                }

            }
        });
    }

    /**
     * A thin public entry point that passes straight through to doRegisterOnekey.
     */
    public void registerOnekey(Activity activity, String extra, ISDKRegisterOnekeyListener listener) {
        doRegisterOnekey(activity, extra, listener);
    }

    /**
     * Checks a phone number with the server. The listener gets onSuccess only when the code is
     * SUCCESS and "exist" reads as the text "true". Any other answer or a transport failure gives
     * 1, and a parse error or a missing "exist" gives 2.
     */
    public void registerVerify(String phone, final ISDKListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("gameAppId", appID);
        HttpUtil.post("/user/check", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(1);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "verify result json:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS && json.getString("exist").equals("true")) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(1);
                    }

                } catch (Exception e) {
                    Log.e("XSDK", "registerVerify:", e);
                    listener.onFailed(2);
                }


            }
        });
    }

    /**
     * Signs up and signs in at once using a generated id as the account name with an empty
     * password. On SUCCESS it resets coins, sets real-name state by the same rule as loginHttp,
     * and returns login name and password, both defaulting to "". It leaves age and the bound
     * phone untouched.
     */
    public void registerWithDeviceId(final Activity activity, String extra, final ISDKRegisterOnekeyListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String time = "" + System.currentTimeMillis();
        // getTempUID supplies the account name, while getUniDeviceID is still sent separately as
        // deviceID.
        String deviceID = GUtils.getTempUID(activity);

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");  //为3是用设备id登录注册一起
        params.put("name", deviceID);
        params.put("passport", "");
        params.put("gameAppId", appID);
        params.put("extra", extra);
        params.put("time", time);
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        params.put("deviceID", GUtils.getUniDeviceID(activity));
        params.put("deviceType", android.os.Build.MODEL);

        HttpUtil.post("/user/sdkRegister", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    Log.d("XSDK", "login with temp uid result code:" + code);
                    if (code == ServerStateCode.SUCCESS) {//注册成功
                        DataManager.getInstance().setCoinNum(0);
                        // A reply of "", the text "null" or no realName leaves the account
                        // unverified; only a non-empty name sets it as verified.
                        if (json.has("realName") && !json.getString("realName").equals("null")) {
                            if (json.getString("realName").length() > 0) { //如果实名制字段有数据则表示已经实名制了
                                SdkManager.getInstance().setRealnameAuth(true);
                            } else {
                                SdkManager.getInstance().setRealnameAuth(false);
                            }
                        } else {
                            SdkManager.getInstance().setRealnameAuth(false);
                        }
                        //set login name and password
                        listener.onSuccess(json.getString("id"), json.getString("name"), json.getString("accessToken"), json.optString("loginName", ""), json.optString("password", ""), json.optLong("tokenInvalidTimes", 3600L));
                    } else {
                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                    }

                } catch (
                        Exception e) {
                    Log.e("XSDK", "login with temp id:", e);
                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                }


            }
        });

    }

    /**
     * Requests an SMS code for a phone number, with no login needed. The listener gets 1 for a
     * transport failure or a non-success code and 2 for an unreadable reply.
     */
    public void sendSMS(String mobile, final ISDKListener listener) {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String time = "" + System.currentTimeMillis();

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID);
        params.put("phone", mobile);
        params.put("time", time);

        HttpUtil.post("/user/sms", params, new IHttpListener() {
            @Override
            public void onFailed() {
                listener.onFailed(1);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XSDK", "sendSMS result json:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == ServerStateCode.SUCCESS) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(1);
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "sendSMS:", e);
                    listener.onFailed(2);
                }

            }
        });
    }

    /**
     * Reports a role event for the signed-in user. The listener gets 2 when no user is signed in
     * and 4 for any transport, server or parse failure. If building the parameters throws, for
     * example on a null data, the outer catch only logs and the listener is never called.
     */
    public void submitGameData(Activity activity, GameUserData data, final ISDKListener listener) {
        try {
            SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
            if (currUser == null) {
                Log.e("XSDK", "user not login. submit game data failed");
                listener.onFailed(2);
                return;
            }
            String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", appID);
            params.put("uid", currUser.getId());
            params.put("accessToken", currUser.getToken());
            // opType is turned into text by concatenation, while the other GameUserData getters
            // are put into the map directly.
            params.put("opType", "" + data.getOpType());
            params.put("serverID", data.getServerID());
            params.put("serverName", data.getServerName());
            params.put("roleID", data.getRoleID());
            params.put("roleName", data.getRoleName());
            params.put("roleLevel", data.getRoleLevel());
            params.put("vip", data.getVip());
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            params.put("location", "unknown");

            HttpUtil.post("/user/submit", params, new IHttpListener() {
                @Override
                public void onFailed() {
                    // A connection failure, a non-success code and a parse error all report the
                    // same code 4, so the listener cannot tell them apart.
                    listener.onFailed(4);
                }

                @Override
                public void onSuccess(String result) {

                    try {
                        Log.d("XSDK", "submitGameData result:" + result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == ServerStateCode.SUCCESS) {
                            // ok
                            listener.onSuccess();
                        } else {
                            listener.onFailed(4);
                        }
                    } catch (Exception e) {
                        Log.e("XSDK", "submitGameData:", e);
                        listener.onFailed(4);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }
}
