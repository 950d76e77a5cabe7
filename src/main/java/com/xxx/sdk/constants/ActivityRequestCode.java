/*
 * Enum giving the Google and Line login request codes fixed integers, 2021 and 2022, read through
 * getCode.
 */
package com.xxx.sdk.constants;

/**
 * @Description: Activity 请求code
 */
public enum ActivityRequestCode {

    /**
     * 谷歌登录
     */
    GOOGLE_LOGIN(2021),

    LINE_LOGIN(2022),

    ;

    ActivityRequestCode(int code){
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }

}
