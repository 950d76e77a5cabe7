/*
 * Turns the pay plugin's result broadcast into SDK callbacks. A code of 0 first stores the
 * remaining coin count in DataManager and then reports success. Any other code is passed on to the
 * failure callback.
 */
package com.xxx.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

// 接收支付插件的支付结果广播
public class PayResultReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("XSDK","receive pay plugin result");
        // The action is compared ignoring case; broadcasts with any other action are dropped.
        if("android.intent.action.PAY_RESULT_NOTIFY".equalsIgnoreCase(intent.getAction())){
            // A missing code defaults to 1, so it counts as a failure; a missing leftCoin defaults
            // to 0.
            int resultCode = intent.getIntExtra("code",1);
            int leftCoin = intent.getIntExtra("leftCoin",0);
            Log.d("XSDK","receive pay plugin result code:"+resultCode+";coin:"+leftCoin);
            if (resultCode == 0) {
                DataManager.getInstance().setCoinNum(leftCoin);
                SdkManager.getInstance().paySucCallback("pay success");
            } else {
                //支付失败
                SdkManager.getInstance().payFailCallback(resultCode);
            }
        }
    }

}
