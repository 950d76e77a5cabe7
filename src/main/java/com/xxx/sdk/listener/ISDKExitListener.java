package com.xxx.sdk.listener;

/**
 * The two buttons of the exit dialog.
 */
public interface ISDKExitListener {
    void onExit();

    void onCancel();
}
