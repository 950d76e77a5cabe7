/*
 * A single no-argument callback, onInstalled, with no data passed.
 */
package com.xxx.sdk.listener;

public interface IPayPluginInstalledListener {
    void onInstalled();
}
