package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xxx.sdk.core.utils.ResourceUtils;

/**
 * Real-name (minor protection) notice: a title, a message and one OK button. OK calls
 * onClicked and closes the dialog; cancelable says whether back or an outside touch may close it.
 */
public class RealNameTipDialog {

    public interface IRealNameTipClickListener {
        void onClicked();
    }

    public static void showDialog(Activity activity, String title, String msg, boolean cancelable,
                                  final IRealNameTipClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(ResourceUtils.getString(activity, "R.string.x_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onClicked();
                            }
                        })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
