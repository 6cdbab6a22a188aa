/*
 * Places the body view in the bottom layout and moves that layout within its RelativeLayout parent
 * by the vertical part of the gravity: top, centre, or bottom for anything else, bottom being the
 * default.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/** A window that shows one view (its body) at the top, middle or bottom of the screen. */
public class WindowGravity extends WindowBase {
    private View body;
    private int gravity = Gravity.BOTTOM;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View body) {
        this.body = body;
    }

    public void setBodyGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void build(int id) {
        super.build(id);
        if (body != null) {
            mButtomLayout.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LayoutParams lp = (LayoutParams) mButtomLayout.getLayoutParams();
        // The bottom rule is cleared first so that a top or centred gravity does not also pin the
        // layout to the bottom.
        lp.removeRule(ALIGN_PARENT_BOTTOM);
        // Masking keeps only the vertical bits, so TOP|CENTER_HORIZONTAL still counts as top.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            lp.addRule(ALIGN_PARENT_TOP);
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            lp.addRule(CENTER_VERTICAL);
        } else {
            lp.addRule(ALIGN_PARENT_BOTTOM);
        }
        mButtomLayout.setLayoutParams(lp);
    }
}
