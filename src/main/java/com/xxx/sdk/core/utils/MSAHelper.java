package com.xxx.sdk.core.utils;

import android.app.Application;
import android.content.Context;

/**
 * Device identifiers (OAID) of the MSA SDK. This build has no OAID provider, so getDeviceIds
 * always answers onFailed.
 */
public class MSAHelper {

    private static MSAHelper instance;

    public interface IMSAListener {
        void onSuccess(String oaid, String vaid, String aaid);

        void onFailed(String msg);
    }

    private MSAHelper() {
    }

    public static synchronized MSAHelper getInstance() {
        if (instance == null) {
            instance = new MSAHelper();
        }
        return instance;
    }

    public void initInApplication(Application app) {
    }

    public void getDeviceIds(Context ctx, IMSAListener listener) {
        listener.onFailed("msa not supported");
    }
}
