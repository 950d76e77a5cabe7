/*
 * Integer response status codes, with 0 for success, and register-type codes held as the strings
 * "1" to "3" rather than numbers.
 */
package com.xxx.sdk.constants;

/**
 * @Description: 状态码
 */
public class ServerStateCode {

    public static final int SUCCESS = 0;
    public static final int TOKEN_EXPIRE = 2;
    public static final int NOT_ACCOUNT = 3;

    public static final String REGISTER_USER = "1";
    public static final String REGISTER_PHONE = "2";
    public static final String REGISTER_DEVICE = "3";
}
