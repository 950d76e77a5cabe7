/*
 * Parameter key names, each string equal to its own field name; the fields are static but not
 * final.
 */
package com.xxx.sdk.constants;

/**
 * @Description:硬编码的key
 */
public class XParamsKeyType {

    public static String ALI_AUTH_SECRET = "ALI_AUTH_SECRET";

    public static String DEFAULT_WEB_CLIENT_ID ="DEFAULT_WEB_CLIENT_ID";

    public static String LINE_CHANNEL_ID = "LINE_CHANNEL_ID";

}
