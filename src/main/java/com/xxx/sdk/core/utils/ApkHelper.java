/*
 * Reads details of installed packages through PackageManager, copies a bundled asset file to a
 * directory and sets an ImageView's image alpha. getVersionCode and copyApkFromAssets log failures
 * and answer 0 or false, while getVersionName passes NameNotFoundException on to its caller.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.xxx.sdk.core.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkHelper {

    /**
     * The versionCode of an installed package, 0 when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context ctx, String packageName) {
        try {
            // versionCode is the int field, deprecated from API 28 in favour of
            // getLongVersionCode; flag 0 asks for no extra details.
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XSDK", "package not found:" + packageName);
            return 0;
        }
    }

    public static String getVersionName(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
    }

    public static boolean isApkInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies assets/assetName to destDir/assetName, creating destDir. False on failure.
     */
    public static boolean copyApkFromAssets(Context ctx, String assetName, String destDir) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(destDir);
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output throws and the method returns false.
                dir.mkdirs();
            }
            in = ctx.getAssets().open(assetName);
            // FileOutputStream truncates any file already at that path, so a second copy replaces
            // the first.
            out = new FileOutputStream(new File(dir, assetName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // The finally block still closes both streams before true reaches the caller.
            return true;
        } catch (Exception e) {
            Log.e("XSDK", "copy apk from assets failed:" + assetName, e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("XSDK", "close stream failed", e);
            }
        }
    }

    /**
     * alpha from 0 (transparent) to 255 (opaque).
     */
    public static void setImageAlpha(ImageView view, int alpha) {
        // ImageView.setImageAlpha needs API 16; the value is passed on without clamping.
        view.setImageAlpha(alpha);
    }
}
