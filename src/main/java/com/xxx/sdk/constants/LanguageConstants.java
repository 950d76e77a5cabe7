/*
 * Language tag values, plus the storage key under which the chosen language is kept.
 */
package com.xxx.sdk.constants;

/**
 * 语言常量
 */
public class LanguageConstants {
    public static final String	LANGUAGE_CHINA_SIMPLIFIED = "zh-CN";
    public static final String	LANGUAGE_CHINA_TRADITIONAL = "zh-";
    public static final String SKEY_LANGUAGE = "plocal_f_language";

}
