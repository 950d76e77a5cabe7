package com.xxx.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xxx.sdk.core.log.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GUtils {

    private static final String SKEY_DEVICE_ID = "plocal_device_id";
    private static final int REQUEST_CODE_READ_PHONE = 10002;

    /**
     * A device id that stays the same for this install: ANDROID_ID, or a kept random UUID when
     * there is none.
     */
    public static synchronized String getUniDeviceID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = StoreUtils.getString(ctx, SKEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                StoreUtils.putString(ctx, SKEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    /**
     * The user name of a device registration, taken from the device id.
     */
    public static String getTempUID(Context ctx) {
        return getUniDeviceID(ctx);
    }

    /**
     * "" when the IMEI cannot be read (no permission, or API 29+).
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.w("XSDK", "no permission to read imei");
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            Log.w("XSDK", "no permission to read mac address");
            return "";
        }
    }

    public static String getScreenDpi(Context ctx) {
        return String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * The application meta-data value as text; a numeric value is stored as a number. "" when
     * absent.
     */
    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XSDK", "get meta data failed:" + key, e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether READ_PHONE_STATE is granted. When it is not, it is requested on the activity; the
     * answer comes back through GlobalRequestFactory. Returns at once.
     */
    public static boolean isPermissionRequestAllow(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE);
        }
        return false;
    }

    /**
     * Letters, digits and underscores only; the length is checked by the callers.
     */
    public static boolean isUserNameValid(String name) {
        return name != null && name.matches("[A-Za-z0-9_]+");
    }

    /**
     * Whole years from the birth date in a mainland ID number (18 digits with yyyyMMdd at 6, or
     * 15 digits with yyMMdd at 6). 0 for anything else.
     */
    public static int getAgeByIdCard(String idCard) {
        if (idCard == null) {
            return 0;
        }
        String id = idCard.trim();
        int year;
        int month;
        int day;
        try {
            if (id.length() == 18) {
                year = Integer.parseInt(id.substring(6, 10));
                month = Integer.parseInt(id.substring(10, 12));
                day = Integer.parseInt(id.substring(12, 14));
            } else if (id.length() == 15) {
                year = 1900 + Integer.parseInt(id.substring(6, 8));
                month = Integer.parseInt(id.substring(8, 10));
                day = Integer.parseInt(id.substring(10, 12));
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * MD5 hex of the k=v pairs sorted by key and joined by '&', followed by "&key=" and key.
     */
    public static String md5Sign(Map<String, String> params, String key) {
        String str = generateUrlSortedParamString(params, "&", false) + "&key=" + key;
        return EncryptUtils.md5(str);
    }

    /**
     * k=v pairs sorted by key and joined by separator, not URL-encoded. With skipEmpty, pairs
     * whose value is null or empty are left out.
     */
    public static String generateUrlSortedParamString(Map<String, String> params, String separator, boolean skipEmpty) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            if (skipEmpty && TextUtils.isEmpty(v)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(k).append('=').append(v == null ? "" : v);
        }
        return sb.toString();
    }

    /**
     * "javascript:method(arg1,arg2,...)" with every argument as a quoted JS string.
     */
    public static String generateJsMethodUrl(String method, String... args) {
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append(method).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(JSONObject.quote(args[i]));
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static void copyToClipboard(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void openBrowser(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void runInThread(Runnable r) {
        new Thread(r).start();
    }
}
