/*
 * Builds a runtime permission request on an activity and delivers the outcome by reflection to a
 * no-argument method annotated with PermissionSuccess or PermissionFail whose requestCode matches.
 * request reports success at once when nothing is missing. Otherwise the system's answer has to be
 * passed from the activity's result callback to the static onRequestPermissionsResult, which picks
 * the annotation and calls invokeAnnotated.
 */
package com.xxx.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xxx.sdk.core.log.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The result reaches the target's method annotated with
 * PermissionSuccess or PermissionFail for the same request code.
 */
public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = new ArrayList<String>();
        // Below API 23 permissions are granted at install, so the list stays empty and success is
        // reported at once; a null permissions array does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            invokeAnnotated(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the missing permissions are asked for: with CAMERA granted and RECORD_AUDIO
            // not, just RECORD_AUDIO is requested.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // An empty or null result array counts as denied, so the PermissionFail method is called.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (allGranted) {
            invokeAnnotated(target, PermissionSuccess.class, requestCode);
        } else {
            invokeAnnotated(target, PermissionFail.class, requestCode);
        }
    }

    private static void invokeAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        if (target == null) {
            return;
        }
        Class<?> clazz = target.getClass();
        // Searches the target's own class first and then each superclass, so a matching method in
        // a subclass wins; Object itself is not searched.
        while (clazz != null && clazz != Object.class) {
            for (Method method : clazz.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null) {
                    continue;
                }
                int code;
                if (annotation instanceof PermissionSuccess) {
                    code = ((PermissionSuccess) annotation).requestCode();
                } else {
                    code = ((PermissionFail) annotation).requestCode();
                }
                // If one class has two methods with the same code, which one runs depends on the
                // order of getDeclaredMethods.
                if (code == requestCode) {
                    try {
                        // Lets private methods be called; a method that takes parameters or throws
                        // ends up in the catch and is only logged.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        Log.e("XSDK", "permission callback failed:" + method.getName(), e);
                    }
                    // Stops after the first match even when its call failed.
                    return;
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
