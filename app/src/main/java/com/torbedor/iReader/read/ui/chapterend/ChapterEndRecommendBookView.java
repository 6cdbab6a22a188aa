/*
 * Lays out a vertical card: cover, name, a description of up to three lines, and an add-to-shelf
 * button. setRecommendInfo fills the card, or hides it when the bean has no book. A tap calls
 * addToShelf, which starts the shelf add and disables the button; onAddBookResult then sets the
 * button's text and enabled state and, on success, asks the layout core to refresh the page.
 * mPendingAdd links these calls, so only one add runs at a time.
 */
package com.torbedor.iReader.read.ui.chapterend;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.chapter.ChapterRecommendBean;
import com.torbedor.iReader.tools.Util;

/**
 * The book recommended at a chapter's end (engine item 1037): cover, name and description of the
 * recommended book and a button that puts it on the shelf; the shelf's answer (message 920006 or
 * 920007) turns the button into "on the shelf" or lets the reader try again.
 */
public class ChapterEndRecommendBookView extends LinearLayout {

    private final ImageView mCover;
    private final TextView mName;
    private final TextView mDesc;
    private final Button mAddButton;
    private int mFromBookId;
    private String mFromBookName;
    private int mFromChapter;
    private ChapterRecommendBean mBean;
    private LayoutCore mCore;
    /**
     * True from a tap until the matching result or onPageHide; a tap in between does nothing.
     */
    private boolean mPendingAdd;

    public ChapterEndRecommendBookView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dp of padding on every side; the cover is a fixed 90 × 120 dp.
        int pad = Util.dipToPixel2(20);
        setPadding(pad, pad, pad, pad);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(Util.dipToPixel2(90), Util.dipToPixel2(120)));
        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mName.setGravity(Gravity.CENTER);
        addView(mName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDesc = new TextView(context);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDesc.setMaxLines(3);
        addView(mDesc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAddButton = new Button(context);
        mAddButton.setText("加入书架");
        mAddButton.setOnClickListener(v -> addToShelf());
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Colours are applied once at construction and again on each theme change.
        onThemeChanged();
    }

    /** The book, name and chapter whose end shows the recommendation. */
    public void setBookInfo(int bookId, String bookName, int chapter) {
        mFromBookId = bookId;
        mFromBookName = bookName;
        mFromChapter = chapter;
    }

    public void setRecommendInfo(ChapterRecommendBean bean) {
        mBean = bean;
        boolean has = bean != null && bean.getHasBook();
        // With no bean or no book the whole view is GONE and returns here, so the views keep the
        // texts they had.
        setVisibility(has ? View.VISIBLE : View.GONE);
        if (!has) {
            return;
        }
        mName.setText(bean.bookName);
        mDesc.setText(bean.description);
        // The image is requested at the cover's layout size in pixels.
        PluginRely.loadImage(mCover, bean.picUrl, mCover.getLayoutParams().width,
                mCover.getLayoutParams().height, 0, null, null);
        // A book already on the shelf gets a disabled button at once.
        boolean onShelf = PluginRely.isExistInBookshelf(bean.bookId);
        mAddButton.setEnabled(!onShelf);
        mAddButton.setText(onShelf ? "已在书架" : "加入书架");
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    /** The view is on the page now: the button's state follows the shelf. */
    public void registerViewForInteractionAd() {
        // Can only disable the button: a book added since setRecommendInfo now shows as on the
        // shelf, while a book removed since keeps the button as it was.
        if (mBean != null && mBean.getHasBook() && PluginRely.isExistInBookshelf(mBean.bookId)) {
            mAddButton.setEnabled(false);
            mAddButton.setText("已在书架");
        }
    }

    private void addToShelf() {
        if (mBean == null || !mBean.getHasBook() || mPendingAdd) {
            return;
        }
        // The button is disabled before the add starts; only a failed result enables it again.
        mPendingAdd = true;
        mAddButton.setEnabled(false);
        PluginRely.addToBookShelf(mBean.bookId);
    }

    public void onAddBookResult(int bookId, boolean success) {
        // A result for another book, or one arriving with no bean, is ignored and leaves the
        // pending flag set.
        if (mBean == null || bookId != mBean.bookId) {
            return;
        }
        mPendingAdd = false;
        mAddButton.setEnabled(!success);
        mAddButton.setText(success ? "已在书架" : "加入书架");
        if (success && mCore != null) {
            // After a successful add, the layout core is asked to refresh the page.
            mCore.onRefreshPage(false);
        }
    }

    public void onPageHide() {
        // Clears only the flag; the button keeps its current text and enabled state.
        mPendingAdd = false;
    }

    public void onThemeChanged() {
        boolean night = PluginRely.getEnableNight();
        // Night mode uses grey text and a dark button, day mode near-black text and a white-on-red
        // button; the description is 0xFF666666 in both.
        int text = night ? 0xFF8A8A8A : 0xFF222222;
        mName.setTextColor(text);
        mDesc.setTextColor(night ? 0xFF666666 : 0xFF666666);
        mAddButton.setTextColor(night ? Color.LTGRAY : Color.WHITE);
        mAddButton.setBackgroundColor(night ? 0xFF3A3A3A : 0xFFE8554D);
    }
}
