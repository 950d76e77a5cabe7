package com.xxx.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;

/**
 * A message with a Confirm and a Cancel button. Confirm calls onConfirm, Cancel (or a back or
 * outside touch when cancelable) calls onCancel; both close the dialog.
 */
public class ConfirmDialog extends Dialog {
    private IConfirmListener listener;
    private Button cancelButton;

    public ConfirmDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.x_confirm_dialog"));

        TextView content = (TextView) findViewById(ResourceUtils.getResourceID(context, "R.id.x_confirm_content"));
        content.setText(message);

        Button okButton = (Button) findViewById(ResourceUtils.getResourceID(context, "R.id.x_confirm_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });

        cancelButton = (Button) findViewById(ResourceUtils.getResourceID(context, "R.id.x_confirm_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * showCancel shows the Cancel button; cancelable lets back and outside touches close the
     * dialog. show() alone keeps both.
     */
    public void show(boolean showCancel, boolean cancelable) {
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}
