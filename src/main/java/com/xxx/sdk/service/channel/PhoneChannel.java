/*
 * Phone login channel with empty methods: init() does nothing, and getToken() never reports
 * success or failure to its listener.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Intent;

import com.xxx.sdk.listener.IChannelLoginListener;

public class PhoneChannel implements BaseChannel {
    @Override
    public void getToken(Activity activity, IChannelLoginListener listener) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init() {

    }
}
