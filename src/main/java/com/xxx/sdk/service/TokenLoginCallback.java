/*
 * Receives the result of the silent token login started by SdkManager.login and moves it to the UI
 * thread as a TokenLoginFailTask or TokenLoginSuccessTask, which reach back through this object's
 * manager, listener and saved user.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKLoginListener;

class TokenLoginCallback implements ILoginListener {
    final SdkManager manager;
    final ISDKLoginListener listener;
    /**
     * The remembered user whose type name and password are reused on success.
     */
    final SimpleUser user;

    TokenLoginCallback(SdkManager manager, ISDKLoginListener loginListener, SimpleUser user) {
        this.manager = manager;
        this.listener = loginListener;
        this.user = user;
    }

    @Override
    public void onFailed(int code, String msg) {
        Log.d("XSDK", "xsdk auto login failed. code:" + code + ";msg:" + msg);

        ResourceUtils.runOnUIThread(new TokenLoginFailTask(this, code, msg));
    }

    @Override
    public void onSuccess(String userId, String name, String accessToken, long expireTime) {

        ResourceUtils.runOnUIThread(new TokenLoginSuccessTask(this, userId, name, accessToken, expireTime));
    }
}
