/*
 * Keeps the login token fresh by scheduling a single refresh under a fixed GlobalTimer key, then
 * rescheduling after each successful refresh using the new expiry.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.utils.GlobalTimer;

public class TokenRefresher {

    private static final String KEY_REFRESH = "x_token_refresh";

    /**
     * Example: 7200 seconds left schedules the refresh after 6600; a value of 600 or less is used
     * unchanged, so 300 runs after 300. Removing the key first replaces any pending task under it.
     */
    public static void addRefreshTask(final String uid, final String accessToken, long leftSeconds) {
        // refresh 600 seconds ahead of expiry when possible
        if (leftSeconds > 600) {
            leftSeconds -= 600;
        }
        GlobalTimer.getInstance().remove(KEY_REFRESH);
        Log.d("XSDK", "add a token refresh task. will do in " + leftSeconds + " seconds");
        GlobalTimer.getInstance().delayRun(KEY_REFRESH, (int) leftSeconds, new GlobalTimer.TTimerRunnable() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {

            }

            @Override
            public void run() {
                doRefresh(uid, accessToken);
            }
        });
    }

    /**
     * On failure, the key is cleared and no further refresh is scheduled. On success, a failed
     * local token save is only printed, and the next refresh is still scheduled from
     * expiresInSeconds.
     */
    private static void doRefresh(String uid, String accessToken) {
        LoginManager.getInstance().refreshToken(uid, accessToken, new ILoginListener(){
            @Override
            public void onFailed(int code, String msg) {
                GlobalTimer.getInstance().remove(KEY_REFRESH);
                Log.e("XSDK", "refresh failed. code:" + code + ";msg:" + msg);
            }

            @Override
            public void onSuccess(String uid, String name, String accessToken, long expiresInSeconds) {
                try {
                    DataManager.getInstance().updateToken(SdkManager.getInstance().getContext(), uid, accessToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addRefreshTask(uid, accessToken, expiresInSeconds);
            }
        });
    }

}
