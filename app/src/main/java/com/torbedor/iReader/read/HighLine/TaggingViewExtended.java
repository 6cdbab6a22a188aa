package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tip with a comment box: the highlighted text, an input and a submit button. It is first
 * added hidden to measure itself; once laid out it reports its size (OnSizeListener) so the caller
 * can move it into the popup; submit hands the typed comment on (OnSubmitListener).
 */
public class TaggingViewExtended extends LinearLayout {

    public interface OnSubmitListener {
        void onSubmit(String comment);
    }

    public interface OnSizeListener {
        void onSizeChanged(int width, int height);
    }

    private final EditText mInput;
    private OnSubmitListener mSubmitListener;
    private OnSizeListener mSizeListener;
    private boolean mWaitingSize;

    public TaggingViewExtended(Context context, String highlightText, int maxWidth, int marginLeft, int marginTop) {
        super(context);
        setOrientation(VERTICAL);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setMaxWidth(maxWidth);
        text.setText(highlightText);
        addView(text);
        mInput = new EditText(context);
        mInput.setTextColor(Color.WHITE);
        mInput.setHintTextColor(Color.LTGRAY);
        mInput.setHint("…");
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = marginTop;
        addView(mInput, inputParams);
        Button submit = new Button(context);
        submit.setText("OK");
        submit.setOnClickListener(v -> {
            String comment = mInput.getText() == null ? "" : mInput.getText().toString().trim();
            if (!TextUtils.isEmpty(comment) && mSubmitListener != null) {
                mSubmitListener.onSubmit(comment);
            }
        });
        LayoutParams submitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        submitParams.gravity = Gravity.END;
        addView(submit, submitParams);
        setPadding(0, 0, 0, 0);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mSubmitListener = listener;
    }

    public void setOnSizeListener(OnSizeListener listener) {
        mSizeListener = listener;
    }

    /** Asks for the measured size; it is reported once after the next layout. */
    public void show() {
        mWaitingSize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mWaitingSize && getMeasuredWidth() > 0) {
            mWaitingSize = false;
            final int w = getMeasuredWidth();
            final int h = getMeasuredHeight();
            if (mSizeListener != null) {
                post(() -> mSizeListener.onSizeChanged(w, h));
            }
        }
    }
}
