/*
 * Holds one target EditText and an enabled flag. showKeyboard focuses the target and asks the
 * input method service to show the keyboard; hideKeyboard hides it using the target's window
 * token. Without a target set through setTargetEdit, every call does nothing.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/** Opens and closes the system keyboard for the edit field it serves. */
public class ViewSoftKeyboard extends FrameLayout {

    private EditText mTarget;
    private boolean mEnabled = true;

    public ViewSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetEdit(EditText target) {
        mTarget = target;
    }

    public void setKeyboardEnabled(boolean enabled) {
        mEnabled = enabled;
        // Disabling also closes an open keyboard, and showKeyboard is then ignored until the
        // keyboard is enabled again.
        if (!enabled) {
            hideKeyboard();
        }
    }

    /** Opens the keyboard again when its field has the focus. */
    public void refreshKeyboard() {
        if (mTarget != null && mTarget.hasFocus()) {
            showKeyboard();
        }
    }

    public void showKeyboard() {
        if (mTarget == null || !mEnabled) {
            return;
        }
        // The field is focused first because showSoftInput acts on the view that has focus.
        mTarget.requestFocus();
        input().showSoftInput(mTarget, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        if (mTarget != null) {
            input().hideSoftInputFromWindow(mTarget.getWindowToken(), 0);
        }
    }

    private InputMethodManager input() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
