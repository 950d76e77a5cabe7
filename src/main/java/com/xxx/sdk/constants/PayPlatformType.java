/*
 * Each payment platform pairs a numeric id with the fully qualified name of its implementing
 * class, held as a string.
 */
package com.xxx.sdk.constants;

/**
 * @Description:支付平台枚举
 */
public enum PayPlatformType {

    /**
     * 支付平台唯一ID
     */
    ALIPAY(1,"com.xxx.sdk.service.payplatform.Alipay"),       //支付宝
    WEIXIN(2, "com.xxx.sdk.service.payplatform.WeiXin"),
    GOOGLE(3,"com.xxx.sdk.service.payplatform.GooglePlayBilling"),
    /**
     * APPSTORE names the same class as GOOGLE, so only platformId tells these two constants apart.
     */
    APPSTORE(4,"com.xxx.sdk.service.payplatform.GooglePlayBilling");

    PayPlatformType(int platformId, String platformClassName){
        this.platformId = platformId;
        this.platformClassName = platformClassName;
    }
    private int platformId;
    private String platformClassName;

    public String getPlatformClassName() {
        return platformClassName;
    }

    public int getPlatformId() {
        return platformId;
    }


}
