/*
 * Immutable set of startup parameters handed to XPlatform.init: app id and key, a channel list
 * string, screen orientation, and a fixed SDK version string.
 */
package com.xxx.sdk;

import android.text.TextUtils;

public class XConfig {

    static public final int ORIENTATION_PORTRAIT = 0;
    static public final int ORIENTATION_LANDSCAPE = 1;
    private String appId;
    private String appKey;
    private String requestSDKChannels;
    /**
     * Has no setter and is not set by the constructor, so getSdkVersion always returns this value.
     */
    private String sdkVersion = "3.0.0.3";
    /**
     * The constructor always overwrites this default.
     */
    private int orientation = ORIENTATION_PORTRAIT;

    public XConfig(String appId, String appKey, String requestSDKChannels,
                   int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.requestSDKChannels = requestSDKChannels;
        this.orientation = orientation;
    }

    /**
     * <p>获取APPID</p>
     *
     * @return appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * <p>获取APPKEY</p>
     *
     * @return appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * <p>获取SDKchannels列表</p>
     *
     * @return requestSDKChannels
     */
    public String getRequestSDKChannels() {
        return requestSDKChannels;
    }

    /**
     * <p>获取SDK版本号</p>
     *
     * @return sdkVersion
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Returns true when either appId or appKey is null or empty, e.g. appId "" with any key gives
     * true.
     */
    public boolean initFail() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return true;
        }
        return false;
    }

    /**
     * Only the value 1 counts as landscape; 0 and any other number count as not landscape.
     */
    public boolean isLandscape() {
        return orientation == ORIENTATION_LANDSCAPE;
    }
}
