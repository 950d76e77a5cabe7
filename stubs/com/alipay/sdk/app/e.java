// Plain stand-in for the Alipay app SDK's pay task (com.alipay.sdk.app.e, obfuscated name kept as
// Alipay.java uses it: new e(activity).k(orderInfo, true)). Outside code no registry serves.
// It is a billing stand-in: by default every payment comes back unpaid (resultStatus "6001",
// cancelled). A test may replace ANSWER with its own; the main code never does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class e {

    /** Turns the order string into the result map k() returns. Defaults to unpaid. */
    public static Function<String, Map<String, String>> ANSWER = new Function<String, Map<String, String>>() {
        @Override
        public Map<String, String> apply(String orderInfo) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", "6001");
            result.put("result", orderInfo);
            result.put("memo", "cancelled");
            return result;
        }
    };

    private final Activity activity;

    public e(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order; blocks the calling thread until the answer is known.
     */
    public Map<String, String> k(String orderInfo, boolean showLoading) {
        return ANSWER.apply(orderInfo);
    }
}
