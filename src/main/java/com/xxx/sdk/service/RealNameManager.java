/*
 * Reports and queries a user's online session through three server calls with one shape. Each
 * posts gameAppId, userID and a millisecond timestamp through HttpUtil, and on a success code
 * turns the response's "data" object into an OnlineInfo with parseOnlineResult. Each failure path,
 * whether an HTTP failure, a non-success code or a JSON error, ends in callback.onFailed. A null
 * callback is accepted and simply never called.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.data.OnlineInfo;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.IOnlineResultListener;
import com.xxx.sdk.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameManager {

    private static RealNameManager instance;

    /**
     * Creates the instance on the first call; the class keeps no other state.
     */
    public static RealNameManager getInstance() {
        if (instance == null) {
            instance = new RealNameManager();
        }
        return instance;
    }

    /**
     * Only userId is required: getString throws when it is missing, and the exception is printed
     * and null is returned. The other fields default to 0, so {"userId":"42"} yields an OnlineInfo
     * whose totals and flags are all 0.
     */
    public static OnlineInfo parseOnlineResult(JSONObject result) {
        try {
            OnlineInfo data = new OnlineInfo();
            data.setUserID(result.getString("userId"));
            data.setDayTotalTime(result.optInt("dayTotalTime", 0));
            data.setDayTotalPay(result.optInt("dayTotalPay", 0));
            data.setMonthTotalPay(result.optInt("monthTotalPay", 0));
            data.setIsNight(result.optInt("isNight", 0));
            data.setIsHoliday(result.optInt("isHoliday", 0));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onlineQuery(String userId, final IOnlineResultListener callback) {
        // Needs SdkManager's config to be loaded, since gameAppId comes from its game settings.
        String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

        String timestamp = System.currentTimeMillis() + "";

        // HashMap gives the parameters no defined order when HttpUtil reads them.
        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameAppId);
        params.put("userID", userId);
        params.put("time", timestamp);

        HttpUtil.post("/user/onlineQuery", params, new IHttpListener() {
            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(String respStr) {
                try {
                    Log.d("XSDK", "onlineQuery result json:" + respStr);
                    JSONObject result = new JSONObject(respStr);
                    // Unlike the order request in PayManager, a missing "code" throws here and is
                    // reported through onFailed.
                    int resultCode = result.getInt("code");
                    if (resultCode == ServerStateCode.SUCCESS) {
                        // A success response must carry a "data" object, or getJSONObject throws
                        // into the catch.
                        JSONObject data = result.getJSONObject("data");
                        if (callback != null) {
                            // parseOnlineResult can return null, so onSuccess receives null when
                            // "data" lacks userId.
                            callback.onSuccess(parseOnlineResult(data));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "onlineQuery:", e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Same request and response handling as onlineQuery, posted to the session-start endpoint.
     */
    public void onlineStart(String userId, final IOnlineResultListener callback) {
        String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

        String timestamp = System.currentTimeMillis() + "";

        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameAppId);
        params.put("userID", userId);
        params.put("time", timestamp);

        HttpUtil.post("/user/onlineStart", params, new IHttpListener() {
            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(String respStr) {
                try {
                    Log.d("XSDK", "onlineStart result json:" + respStr);
                    JSONObject result = new JSONObject(respStr);
                    int resultCode = result.getInt("code");
                    if (resultCode == ServerStateCode.SUCCESS) {
                        JSONObject data = result.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(parseOnlineResult(data));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "onlineStart:", e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Same pattern for the session-stop endpoint; on success the callback gets the parsed
     * OnlineInfo, which can be null for the same reason as in onlineQuery.
     */
    public void onlineStop(String userId, final IOnlineResultListener callback) {
        String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

        String timestamp = System.currentTimeMillis() + "";

        Map<String, String> params = new HashMap<>();
        params.put("gameAppId", gameAppId);
        params.put("userID", userId);
        params.put("time", timestamp);

        HttpUtil.post("/user/onlineStop", params, new IHttpListener() {
            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(String respStr) {
                try {
                    Log.d("XSDK", "onlineStop result json:" + respStr);
                    JSONObject result = new JSONObject(respStr);
                    int resultCode = result.getInt("code");
                    if (resultCode == ServerStateCode.SUCCESS) {
                        JSONObject data = result.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(parseOnlineResult(data));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (Exception e) {
                    Log.e("XSDK", "onlineStop:", e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

}
