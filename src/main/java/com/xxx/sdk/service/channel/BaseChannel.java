/*
 * Contract for a login channel: init() prepares it, and getToken() starts login and reports
 * through the listener.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Intent;

import com.xxx.sdk.listener.IChannelLoginListener;

public interface BaseChannel {
    void getToken(Activity activity, IChannelLoginListener listener);
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void init();
}
