/*
 * Builds a title-less dialog from the x_exit_dialog layout, looking up the layout and button ids
 * by name through ResourceUtils; requestWindowFeature has to come before setContentView. The exit
 * button dismisses the dialog and reports onExit. The cancel button goes through cancel(), so it
 * shares one path with back and reports onCancel. dismiss() does not fire the cancel listener,
 * which is why exit reports only onExit.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;

/**
 * The game's quit confirmation. Exit calls onExit, Cancel (or back) calls onCancel; both close
 * the dialog. Shown with show().
 */
public class ExitDialog extends Dialog {
    private ISDKExitListener exitListener;

    public ExitDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(activity, "R.layout.x_exit_dialog"));

        Button exitButton = (Button) findViewById(ResourceUtils.getResourceID(activity, "R.id.x_exit_ok"));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                exitListener.onExit();
            }
        });

        Button cancelButton = (Button) findViewById(ResourceUtils.getResourceID(activity, "R.id.x_exit_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitListener.onCancel();
            }
        });
    }

    /**
     * Must be set before any button or back press, since both handlers call the listener directly.
     */
    public void setExitListener(ISDKExitListener exitListener) {
        this.exitListener = exitListener;
    }
}
