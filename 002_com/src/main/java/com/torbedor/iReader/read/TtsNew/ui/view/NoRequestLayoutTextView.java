/*
 * A TextView that can swallow the layout request raised by its own setText, so frequent text
 * updates that do not grow the text skip a relayout pass. setTextKeepLayout allows layout only
 * while the new text is longer than the previous, non-empty text.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoRequestLayoutTextView extends TextView {

    /**
     * Length of the text from the last setTextKeepLayout call.
     */
    int lastLength;
    boolean layoutAllowed = true;

    public NoRequestLayoutTextView(Context context) {
        super(context);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextKeepLayout(String text) {
        // The first call after lastLength is 0 never allows layout. Layout requests outside this
        // call are always allowed.
        layoutAllowed = !TextUtils.isEmpty(text) && (lastLength > 0) && (text.length() > lastLength);
        setText(text);
        layoutAllowed = true;
        // Stored after setText: 12:00 to 12:01 suppresses layout, and 9:59 to 10:00 allows it.
        lastLength = text.length();
    }

    @Override
    public void requestLayout() {
        // Only setTextKeepLayout clears this flag, and only for the length of its own setText
        // call.
        if (layoutAllowed) {
            super.requestLayout();
        }
    }
}
