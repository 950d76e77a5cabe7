/*
 * ConfirmDialog calls onConfirm for OK and onCancel on any cancel.
 */
package com.xxx.sdk.listener;

public interface IConfirmListener {
    void onConfirm();

    void onCancel();
}
