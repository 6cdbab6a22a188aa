/*
 * Builds a horizontal row: a single-line input that takes all spare width, followed by a clear
 * label. A watcher on the input shows the label while the text is non-empty and sets it to GONE,
 * taking no space, when the text is empty. Tapping the label empties the input, and that change
 * makes the watcher hide the label again. Callers read the text and attach their own watchers
 * through this wrapper instead of reaching the inner input.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An input field with a clear button that shows while it holds text. */
public class DeleteEditText extends LinearLayout {

    private final EditText mInput;
    private final TextView mClear;

    public DeleteEditText(Context context) {
        this(context, null);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setSingleLine();
        // A width of 0 with weight 1 lets the input fill whatever room the clear label leaves.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClear = new TextView(context);
        mClear.setText("\u00d7");
        mClear.setTextSize(20);
        mClear.setPadding(20, 0, 20, 0);
        mClear.setVisibility(GONE);
        mClear.setOnClickListener(v -> mInput.setText(""));
        addView(mClear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the clearing done by the label, so the
                // label's visibility follows the text.
                mClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter already on the input with this single length limit.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setHintText(String hint) {
        mInput.setHint(hint);
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        mInput.addTextChangedListener(watcher);
    }
}
