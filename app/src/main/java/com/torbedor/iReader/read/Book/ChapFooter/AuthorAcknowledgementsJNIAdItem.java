/*
 * Builds a chapter-end row with an avatar on the left and a name and text stacked on the right,
 * then fills and recolours it. The view is built once, on the first getView call. setInfo and
 * onThemeChange do nothing until then. A tap is passed to whatever Runnable was set most recently.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * The author's thanks at a chapter's end (engine item 1038): the author's avatar and name and the
 * thank-you text; a tap hands on to the reading page, which opens the gift page.
 */
public class AuthorAcknowledgementsJNIAdItem {

    private LinearLayout mView;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mContent;
    private Runnable mClickListener;

    public View getView(Context context) {
        // Later calls return the same row and ignore the context they are given.
        if (mView == null) {
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.HORIZONTAL);
            mView.setGravity(Gravity.CENTER_VERTICAL);
            int pad = Util.dipToPixel2(12);
            mView.setPadding(pad, pad, pad, pad);
            mAvatar = new ImageView(context);
            mView.addView(mAvatar, new LinearLayout.LayoutParams(Util.dipToPixel2(40), Util.dipToPixel2(40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mContent = new TextView(context);
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(mName);
            texts.addView(mContent);
            // Width 0 with weight 1 gives the text column the space left beside the avatar. The -2
            // height is WRAP_CONTENT.
            mView.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            // The listener is read at tap time, so it may be set before or after the view exists.
            mView.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.run();
                }
            });
            // Colours the new row for the current day or night theme.
            onThemeChange();
        }
        return mView;
    }

    public void setInfo(String avatarUrl, String name, String content) {
        // Info passed before getView is dropped, not kept, so build the view first.
        if (mView == null) {
            return;
        }
        mName.setText(name);
        mContent.setText(content);
        // Loads the avatar at the same 40dp size as its layout box.
        PluginRely.loadImage(mAvatar, avatarUrl, Util.dipToPixel2(40), Util.dipToPixel2(40), 0, null, null);
    }

    public void setOnViewClickListener(Runnable listener) {
        mClickListener = listener;
    }

    public void onThemeChange() {
        if (mView == null) {
            return;
        }
        // The night flag is read fresh on each call, so call this after the theme changes.
        boolean night = PluginRely.getEnableNight();
        mName.setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        mContent.setTextColor(night ? 0xFF666666 : 0xFF666666);
        mView.setAlpha(night ? 0.7f : 1f);
    }
}
