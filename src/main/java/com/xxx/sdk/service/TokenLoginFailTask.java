/*
 * Runs on the UI thread after a silent token login fails: reports the failure, shows the
 * silent-login dialog for an expired token, then fails the game's login listener and shows a tip.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ResourceUtils;

class TokenLoginFailTask implements Runnable {
    final TokenLoginCallback callback;
    final int code;
    final String msg;

    TokenLoginFailTask(TokenLoginCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.callback.manager
                .logReport("slient_login_fail", "x sdk auto login failed. code:" + this.code + ";msg:" + this.msg);
        // Only an expired token gets the dialog, whose button opens the register/login view; other
        // codes just fail.
        if (this.code == StateCode.LoginStateCode.SILENT_TOKEN_EXPIRE) {
            this.callback.manager.showSilentLoginFailDialog(this.callback.manager.context, this.msg);
        }
        this.callback.listener
                .onFailed(5, ResourceUtils.getString(this.callback.manager.context, "R.string.x_auto_login_failed"));
        ResourceUtils.showTip(this.callback.manager.context, "R.string.x_auto_login_failed");
    }
}
