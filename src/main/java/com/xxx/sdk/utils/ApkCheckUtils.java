/*
 * Reports whether an app package is installed by asking PackageManager for its info, where
 * NameNotFoundException means it is absent. The two public checks pass fixed package names.
 */
package com.xxx.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkCheckUtils {

    public static boolean isWeixinInstalled(Context ctx) {
        return isInstalled(ctx, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context ctx) {
        return isInstalled(ctx, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
