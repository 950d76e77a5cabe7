/*
 * Runs on the UI thread after a silent token login succeeds: completes the login with the saved
 * user's type name and password, reports a guest or user success step, and, when real-name auth is
 * still missing and the config forces it on login, opens LoginActivity flagged as coming from auto
 * login.
 */
package com.xxx.sdk.service;

import android.content.Intent;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

class TokenLoginSuccessTask implements Runnable {
    final TokenLoginCallback callback;
    final String userId;
    final String name;
    final String accessToken;
    final long expireTime;

    TokenLoginSuccessTask(TokenLoginCallback callback, String userId, String name, String accessToken,
            long expireTime) {
        this.callback = callback;
        this.userId = userId;
        this.name = name;
        this.accessToken = accessToken;
        this.expireTime = expireTime;
    }

    @Override
    public void run() {
        try {
            this.callback.manager.loginSucCallBack(this.userId, this.callback.user.getTypeName(), this.name,
                    this.callback.user.getPassword(), this.accessToken, this.expireTime);
            if (this.callback.manager.isGuest()) {
                this.callback.manager.logReport("guest_slient_login_success");
            } else {
                this.callback.manager.logReport("user_slient_login_success");
            }
            // isRealnameAuth is true when the check is disabled, so the redirect needs the check
            // on, the flag unset and force-on-login set; loginSucCallBack has already run by then.
            if (!this.callback.manager.isRealnameAuth()) {
                if (this.callback.manager.sdkConfig.isRealNameForceOnLogin()) {
                    Intent it = new Intent(this.callback.manager.context, LoginActivity.class);
                    it.putExtra("fromAutoLogin", true);
                    this.callback.manager.context.startActivity(it);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.listener.onFailed(5, ResourceUtils.getString(this.callback.manager.context,
                    "R.string.x_login_error"));
        }
    }
}
