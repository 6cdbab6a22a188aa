/*
 * Shows one-time hints for an idea share card, 250 ms after showDialog posts it. When the card is
 * actually on screen and the "guideNew13" preference is unset, it lays a full-screen guide image
 * over the card. When the note was not marked for review, it shows the private-note toast once,
 * gated by "privateNoe". Each hint sets its flag right after showing.
 */
package com.torbedor.iReader.Platform.Share;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dj.muxiang.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

class UIShareCard$GuideRunnable implements Runnable
{
    final UIShareCard card;

    UIShareCard$GuideRunnable(UIShareCard card)
    {
        this.card = card;
    }

    @Override
    public void run()
    {
        if (card.isShowing())
        {
            if (!SPHelperTemp.getInstance().getBoolean("guideNew13", false))
            {
                // 蒙层
                FrameLayout layout = new FrameLayout(card.activity);
                ImageView image = new NightShadowImageView(card.activity);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(R.drawable.guide_idea_share_center);
                layout.setOnTouchListener(new UIShareCard$GuideRunnable$GuideTouchListener(this, layout));
                // The image slot is 64 dp tall and as wide as its content; its height is used
                // below to centre the slot on the current page's scroll area.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                int marginTop = Util.dipToPixel2(APP.getAppContext(), 10);
                View viewItem = card.shareViews.get(card.viewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                // 写书摘间距
                if (card.shareBtnLayout.getTop() - card.viewPager.getTop() - viewItem.getBottom() < marginTop)
                {
                    // Falls back to centring the image in the overlay when the gap between the
                    // page's scroll area and the button bar is under 10 dp.
                    lp.gravity = Gravity.CENTER;
                } else
                {
                    // Centres the slot on the middle of the scroll area: pager top 100 px, area
                    // top 20 px, height 400 px and a 128 px slot give 100 + 20 + 200 - 64 = 256
                    // px.
                    lp.topMargin = card.viewPager.getTop() + viewItem.getTop() + viewItem.getHeight() / 2 - lp.height / 2;
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                }
                layout.addView(image, lp);
                card.rootLayout.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
            }
        }
        // 私密提示
        if (card.isShowing() && !card.mIdeaPassed)
        {
            if (!SPHelperTemp.getInstance().getBoolean("privateNoe", false))
            {
                APP.showToast(R.string.share_note_private);
                SPHelperTemp.getInstance().setBoolean("privateNoe", true);
            }
        }
    }
}
