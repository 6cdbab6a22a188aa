/*
 * EditText that forwards each text change to one ShareHelper.OnTextChangedListener after the
 * platform has handled it.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文字变化时通知监听器
 */
public class ViewEditText extends EditText {

    public ViewEditText(Context context) {
        super(context);
    }

    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run during construction, when the initial text is set, and before any
        // listener is attached, so the null check is needed.
        if (listener != null)
            listener.onTextChanged(this, text);
    }


    private ShareHelper.OnTextChangedListener listener;

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnTextChangedListener(ShareHelper.OnTextChangedListener listener) {
        this.listener = listener;
    }
}
