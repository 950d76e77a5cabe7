// Plain stand-in for the pay plugin's web coin-purchase activity
// (com.xxx.sdk.plugin.activities.PayForWebActivity), which belongs to another program: the pay
// plugin APK. PayPlugin starts it with the extras "payData" and "sdkConfig" (JSON strings).
// It creates the order by a form POST at sdkConfig's "orderUrl" and, being a billing stand-in,
// never pays: it broadcasts android.intent.action.PAY_RESULT_NOTIFY with a non-zero "code"
// (2, cancelled, once the order is created; 1 when it is not) and the unchanged "leftCoin", then
// finishes.
package com.xxx.sdk.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class PayForWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String payData = getIntent().getStringExtra("payData");
        final String sdkConfig = getIntent().getStringExtra("sdkConfig");

        new Thread(new Runnable() {
            @Override
            public void run() {
                int leftCoin = 0;
                boolean created = false;
                try {
                    JSONObject pay = new JSONObject(payData);
                    JSONObject config = new JSONObject(sdkConfig);
                    leftCoin = pay.optInt("leftCoin");
                    created = createOrder(config.getString("orderUrl"), pay, config);
                } catch (Exception e) {
                    Log.e("XSDK", "pay plugin stand-in: create order failed", e);
                }
                final int code = created ? 2 : 1;
                final int coin = leftCoin;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(code, coin);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts every payData field, plus gameAppId and accessToken under the names /order/create
     * reads, as an urlencoded form. The order counts as created when the answer's "code" is 0.
     */
    private boolean createOrder(String orderUrl, JSONObject pay, JSONObject config) throws Exception {
        JSONObject form = new JSONObject(pay.toString());
        form.put("gameAppId", config.optString("appID"));
        form.put("accessToken", pay.optString("token"));

        StringBuilder body = new StringBuilder();
        Iterator<String> keys = form.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(form.optString(key), "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(orderUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8")).optInt("code", -1) == 0;
        } finally {
            conn.disconnect();
        }
    }

    private void sendResult(int code, int leftCoin) {
        Intent intent = new Intent("android.intent.action.PAY_RESULT_NOTIFY");
        intent.setPackage(getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("leftCoin", leftCoin);
        sendBroadcast(intent);
    }
}
