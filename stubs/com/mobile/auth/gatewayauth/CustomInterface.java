// Plain stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth, Aliyun number
// auth), outside code no registry serves. Only what AliOneClickChannel calls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {

    void onClick(Context context);
}
