package com.xxx.sdk.service.payplatform.alipay;

import java.util.Map;

/**
 * The result map of an Alipay pay call. "9000" in resultStatus means paid.
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
