/*
 * Success-or-failure callback where a failure carries only an integer code.
 */
package com.xxx.sdk.listener;

public interface ISDKListener {
    void onSuccess();

    void onFailed(int code);
}
