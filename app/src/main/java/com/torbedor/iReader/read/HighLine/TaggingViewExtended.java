package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bubble that takes a comment on a highlighted text: the text, a field and a send button.
 * Its size is only known once it is laid out, so it tells it through OnSizeListener.
 */
public class TaggingViewExtended extends LinearLayout {
    private final EditText input;
    private OnSubmitListener submitListener;
    private OnSizeListener sizeListener;

    public interface OnSubmitListener {
        void onSubmit(String comment);
    }

    public interface OnSizeListener {
        void onSizeChanged(int width, int height);
    }

    public TaggingViewExtended(Context context, String highlightText, int maxWidth, int marginLeft, int marginTop) {
        super(context);
        setOrientation(VERTICAL);
        TextView quote = new TextView(context);
        quote.setText(highlightText);
        quote.setTextColor(Color.WHITE);
        quote.setMaxWidth(maxWidth);
        addView(quote);
        input = new EditText(context);
        input.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = marginTop;
        addView(input, lp);
        TextView send = new TextView(context);
        send.setText(android.R.string.ok);
        send.setTextColor(Color.WHITE);
        send.setPadding(marginLeft, marginTop, 0, 0);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    submitListener.onSubmit(input.getText().toString());
                }
            }
        });
        LayoutParams sendLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendLp.gravity = android.view.Gravity.END;
        addView(send, sendLp);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        submitListener = listener;
    }

    public void setOnSizeListener(OnSizeListener listener) {
        sizeListener = listener;
    }

    /** Takes the focus and opens the keyboard for the comment. */
    public void show() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null && w > 0 && h > 0) {
            final OnSizeListener listener = sizeListener;
            sizeListener = null;
            final int width = w;
            final int height = h;
            // once: the listener moves this view to another parent, not while this layout pass runs
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSizeChanged(width, height);
                }
            });
        }
    }
}
