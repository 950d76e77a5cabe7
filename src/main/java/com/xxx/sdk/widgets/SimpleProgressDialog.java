package com.xxx.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.xxx.sdk.core.utils.ResourceUtils;

/**
 * A small centred spinner shown while a request runs. It cannot be cancelled by the user: the
 * request's callback closes it. The one-argument form does not dim the screen; the themed form
 * (R.style.x_dialog_with_mask) does.
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Context context) {
        super(context);
        init(context);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.x_progress_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
