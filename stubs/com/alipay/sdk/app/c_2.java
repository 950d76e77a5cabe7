// Plain stand-in for the Alipay app SDK's environment switch (com.alipay.sdk.app.c_2, obfuscated
// name kept as Alipay.java uses it: c_2.b(c_2.a_2.SANDBOX)). Outside code no registry serves.
package com.alipay.sdk.app;

public class c_2 {

    /** The environments; the caller uses only SANDBOX. */
    public enum a_2 {
        SANDBOX
    }

    /**
     * Switches the environment. The stand-in pays nothing in any environment, so there is nothing
     * to switch.
     */
    public static void b(a_2 env) {
    }
}
