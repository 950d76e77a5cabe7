/*
 * Builds a URL-encoded form body from a string map and hands it, with a URL resolved from a
 * suffix, to HttpClient for an asynchronous POST.
 */
package com.xxx.sdk.utils;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.IHttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    /**
     * Asynchronous form POST of params, in the map's order, to Constants.getURL(suffix). The
     * listener is called on a worker thread.
     */
    public static void post(String suffix, Map<String, String> params, IHttpListener listener) {
        String url = null;
        try {
            url = Constants.getURL(suffix);
        } catch (Exception e) {
            // The post is still handed to HttpClient, with url left null.
            Log.e("XSDK", "no base url for " + suffix, e);
        }
        HttpClient.getInstance().post(url, encodeParams(params), listener);
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Null values become empty and a null key becomes "null", e.g. {a: "x y", b: null}
                // encodes as a=x+y&b=.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform; on this path the pairs built so far would
            // be returned.
            Log.e("XSDK", "encode params failed", e);
        }
        return sb.toString();
    }
}
