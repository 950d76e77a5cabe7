/*
 * Each constant pairs a numeric channel id with the fully qualified name of a channel class, held
 * as a string. Ids differ between constants but are not contiguous, since 5 is not used.
 */
package com.xxx.sdk.constants;

/**
 * @Description:渠道包枚举
 */
public enum ChannelType {

    /**
     * ID 唯一
     */
    GOOGLE(1,"com.xxx.sdk.service.channel.GoogleChannel"),
    FACEBOOK(2, "com.xxx.sdk.service.channel.FacebookChannel"),
    PHONE(3,"com.xxx.sdk.service.channel.PhoneChannel"),
    WECHAT(4,"com.xxx.sdk.service.channel.WeiXinChannel"),
    GUEST(6, "com.xxx.sdk.service.channel.GuestChannel"),
    LINE(7,"com.xxx.sdk.service.channel.LineChannel"),
    ALI(8,"com.xxx.sdk.service.channel.AliOneClickChannel");

    ChannelType(int channelId, String channelClassName){
        this.channelId = channelId;
        this.channelClassName = channelClassName;
    }
    private int channelId;
    /**
     * Kept as a plain string, so the compiler does not check it if the named class is renamed or
     * moved.
     */
    private String channelClassName;

    public String getChannelClassName() {
        return channelClassName;
    }

    public int getChannelId() {
        return channelId;
    }


}
