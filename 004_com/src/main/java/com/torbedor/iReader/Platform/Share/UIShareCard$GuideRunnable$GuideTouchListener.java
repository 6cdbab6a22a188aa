/*
 * Hides the guide overlay on touch: while the overlay is still attached it posts a hide task to
 * the overlay's queue, and it returns false so this listener does not consume the touch.
 */
package com.torbedor.iReader.Platform.Share;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class UIShareCard$GuideRunnable$GuideTouchListener implements View.OnTouchListener
{
    final UIShareCard$GuideRunnable guide;
    final FrameLayout layout;

    UIShareCard$GuideRunnable$GuideTouchListener(UIShareCard$GuideRunnable n, FrameLayout layout)
    {
        guide = n;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (layout.getParent() != null)
        {
            layout.post(new UIShareCard$GuideRunnable$GuideTouchListener$GuideHideRunnable(this));
        }
        return false;
    }
}
