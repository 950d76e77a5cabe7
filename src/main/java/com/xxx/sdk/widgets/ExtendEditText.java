package com.xxx.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Input field of the SDK screens. setnextedit chains it to the next field: when the user is done
 * with this one (the keyboard's action key or Enter), the focus moves on to the next field.
 */
public class ExtendEditText extends EditText {
    private ExtendEditText nextEdit;

    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setnextedit(ExtendEditText next) {
        this.nextEdit = next;
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                nextEdit.requestFocus();
                return true;
            }
        });
    }
}
