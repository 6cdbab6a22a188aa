package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.cartoon.CartoonPaintHead;

/**
 * One page of a comic in the pager or the list: its image (ZoomImageView), and the page number
 * while the image loads.
 */
public class CartoonPageView extends FrameLayout implements CartoonPaintHead.OnPageLoadListener {
    private CartoonPaintHead.PaintPageInfo mPage;
    private ZoomImageView mImage;
    private TextView mLoading;
    private boolean mInScreen;

    public CartoonPageView(Context context) {
        super(context);
    }

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = findViewById(R.id.cartoon_viewpager_item_iv);
        mLoading = findViewById(R.id.cartoon_viewpager_item_loading);
    }

    /** Shows the page; its image appears once it has been read. */
    public void bind(CartoonPaintHead.PaintPageInfo page) {
        if (mPage != null && mPage != page) {
            mPage.cancel();
        }
        mPage = page;
        mImage.setImageBitmap(null);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.setText(page == null ? "" : String.valueOf(page.index));
        if (page != null) {
            page.setOnPageLoadListener(this);
        }
    }

    public CartoonPaintHead.PaintPageInfo getPage() {
        return mPage;
    }

    @Override
    public void onPageLoaded(CartoonPaintHead.PaintPageInfo page, Bitmap bitmap) {
        if (page == mPage) {
            mImage.setImageBitmap(bitmap);
            mLoading.setVisibility(View.GONE);
        }
    }

    /** Shows the page's image again (after it was let go of). */
    public void refresh() {
        if (mPage != null && mPage.bitmap != null) {
            onPageLoaded(mPage, mPage.bitmap);
        }
    }

    /** The height of what the page shows. */
    public int getContentHeight() {
        return mImage.getHeight() > 0 ? mImage.getHeight() : getHeight();
    }

    public void setInScreen(boolean inScreen) {
        mInScreen = inScreen;
    }

    public boolean isInScreen() {
        return mInScreen;
    }
}
