/*
 * Callback for a bind attempt: success without data, or failure with a code and message.
 */
package com.xxx.sdk.listener;

public interface IChannelBindListener {
    void onSuccess();

    void onFailed(int code,String message);
}
