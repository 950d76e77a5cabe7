/*
 * A single no-argument callback, onLogout, with no data passed.
 */
package com.xxx.sdk.listener;

public interface ILogoutListener {
    void onLogout();
}
