/*
 * Detaches the share card's guide overlay from its parent when run; the guide's touch listener
 * posts it, so removal happens after the current touch is dispatched.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

class UIShareCard$GuideRunnable$GuideTouchListener$GuideHideRunnable implements Runnable
{
    final UIShareCard$GuideRunnable$GuideTouchListener touchListener;

    UIShareCard$GuideRunnable$GuideTouchListener$GuideHideRunnable(UIShareCard$GuideRunnable$GuideTouchListener n)
    {
        touchListener = n;
    }

    @Override
    public void run()
    {
        BookSHUtil.removeFromParent(touchListener.layout);
    }
}
