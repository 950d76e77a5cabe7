// Plain stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth, Aliyun number
// auth), outside code no registry serves. Only what AliOneClickChannel calls.
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    /** The stand-in keeps no log, so this does nothing. */
    public void setLoggerEnable(boolean enable) {
    }
}
