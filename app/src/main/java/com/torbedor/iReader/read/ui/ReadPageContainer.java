package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ReadPageScrollView;

/**
 * The page the engine inserts between a book's pages (item 1008): a scrolling page whose left,
 * middle and right taps turn back, open the menu or turn on, with a close button; it takes the
 * reading page's background (a colour, an image, or night).
 */
public class ReadPageContainer {

    private final ReadPageScrollView mScrollView;
    private final FrameLayout mContent;
    private IVideoView mVideoView;
    private String mBookId;

    public ReadPageContainer(Activity activity, ReadPageScrollView.PageClickListener pageClickListener,
                             View.OnClickListener closeListener) {
        mScrollView = new ReadPageScrollView(activity);
        mScrollView.setPageClickListener(pageClickListener);
        mContent = new FrameLayout(activity);
        mScrollView.addView(mContent, new FrameLayout.LayoutParams(-1, -2));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int pad = Util.dipToPixel2(12);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(closeListener);
        mContent.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    public View getView() {
        return mScrollView;
    }

    /** The ad module's video shown in the page, null when it holds none. */
    public IVideoView getVideoView() {
        return mVideoView;
    }

    public void post(Runnable action) {
        mScrollView.post(action);
    }

    /** tag: "night", a background image's path, or the background colour in hex. */
    public void setBackgroundTag(String tag) {
        if (tag == null) {
            return;
        }
        if ("night".equals(tag)) {
            mScrollView.setBackgroundColor(0xFF1A1A1A);
        } else if (FILE.isExist(tag)) {
            Bitmap bitmap = BitmapFactory.decodeFile(tag);
            if (bitmap != null) {
                mScrollView.setBackground(new BitmapDrawable(mScrollView.getResources(), bitmap));
            }
        } else {
            try {
                mScrollView.setBackgroundColor((int) Long.parseLong(tag, 16));
            } catch (NumberFormatException e) {
                mScrollView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }
}
