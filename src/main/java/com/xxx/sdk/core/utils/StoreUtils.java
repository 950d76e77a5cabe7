/*
 * Reads and writes simple key-value settings in one private SharedPreferences file per app, named
 * after the package plus "_preferences". Every accessor goes through getSharedPreferences, which
 * opens the file once and caches it in a static field. Each write commits synchronously before
 * returning.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class StoreUtils {

	/**
	 * Cached after the first call, so later Context arguments no longer choose which file is used.
	 */
	private static SharedPreferences sp;

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(key, defaultValue);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		}
		return sp;
	}

	public static String getString(Context context, String key) {
		SharedPreferences sp = getSharedPreferences(context);
		// A missing key yields an empty string, not null.
		return sp.getString(key, "");
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putString(Context context, String key, String value) {
		// Null or empty keys and values are skipped, so an empty string can never be stored or
		// used to overwrite an existing value.
		if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = getSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

}
