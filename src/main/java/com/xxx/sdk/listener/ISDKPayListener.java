/*
 * Payment outcome: a message on success, an integer code on failure.
 */
package com.xxx.sdk.listener;

public interface ISDKPayListener {
    void onSuccess(String msg);

    void onFailed(int code);
}
