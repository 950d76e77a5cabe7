package com.xxx.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.xxx.sdk.constants.LanguageConstants;
import com.xxx.sdk.core.utils.StoreUtils;

import java.util.Locale;

/**
 * The language chosen for the SDK's pages, kept as a language tag (e.g. "zh-CN") under
 * LanguageConstants.SKEY_LANGUAGE.
 */
public class LanguageUtils {

    /**
     * base with the chosen language applied, or base itself when none is chosen.
     */
    public static Context attachBaseContext(Context base) {
        String language = getAppLanguage(base);
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(config);
    }

    /**
     * The chosen language tag, "" when none is set.
     */
    public static String getAppLanguage(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String language = StoreUtils.getString(ctx, LanguageConstants.SKEY_LANGUAGE);
        return language == null ? "" : language;
    }

    /**
     * The device locale.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Keeps the language; it applies to pages created afterwards. Without a context nothing is
     * kept.
     */
    public static void setAppLanguage(Context ctx, Locale locale) {
        if (ctx != null) {
            StoreUtils.putString(ctx, LanguageConstants.SKEY_LANGUAGE, locale.toLanguageTag());
        }
    }
}
