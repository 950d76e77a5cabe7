/*
 * A lazily created singleton that forwards permission-request results to PermissionGen unchanged:
 * the activity, the request code, the permissions and the grant results.
 */
package com.xxx.sdk.utils;

import android.app.Activity;

import com.xxx.sdk.core.permission.PermissionGen;

/**
 * Receives the permission results the game forwards from its own activity.
 */
public class GlobalRequestFactory {

    private static GlobalRequestFactory instance;

    private GlobalRequestFactory() {
    }

    public static synchronized GlobalRequestFactory getInstance() {
        if (instance == null) {
            instance = new GlobalRequestFactory();
        }
        return instance;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
