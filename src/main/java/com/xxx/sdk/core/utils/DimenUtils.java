package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DimenUtils {

    public static int dp2px(Resources res, int dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int sp2dp(Resources res, int sp) {
        DisplayMetrics dm = res.getDisplayMetrics();
        return (int) (sp * dm.scaledDensity / dm.density + 0.5f);
    }

    /**
     * The screen size in dp, {width, height}, for the orientation that will be requested. A
     * portrait request gives the short side as width, a landscape one the long side; any other
     * value keeps the current orientation.
     */
    public static int[] updateScreenSize(Activity activity, int requestedOrientation) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (dm.widthPixels / dm.density);
        int heightDp = (int) (dm.heightPixels / dm.density);
        int shortDp = Math.min(widthDp, heightDp);
        int longDp = Math.max(widthDp, heightDp);
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return new int[]{shortDp, longDp};
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return new int[]{longDp, shortDp};
            default:
                return new int[]{widthDp, heightDp};
        }
    }
}
