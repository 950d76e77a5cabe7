/*
 * Forwards tagged messages to android.util.Log, turning a null message into the text "null"
 * through String.valueOf; init and destroy only set or clear the stored Application.
 */
package com.xxx.sdk.core.log;

import android.app.Application;

/**
 * Facade over android.util.Log. Works before init() and accepts null messages.
 */
public class Log {

    private static final String TAG = "XSDK";

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void destroy() {
        application = null;
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Uses the fixed XSDK tag and the throwable's toString as the message, with its stack trace.
     */
    public static void e(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t), t);
    }
}
