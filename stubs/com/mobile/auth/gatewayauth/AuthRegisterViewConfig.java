// Plain stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth, Aliyun number
// auth), outside code no registry serves. Only what AliOneClickChannel calls.
// The stand-in shows no auth page, so the registered view is never shown.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {

    private AuthRegisterViewConfig() {
    }

    public static class Builder {

        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
