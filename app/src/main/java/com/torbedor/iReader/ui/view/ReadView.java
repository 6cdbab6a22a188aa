package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The bar at a chapter's end of a store book: the chapter's comments (their count; a tap opens
 * them, action 0) and, where the book takes gifts, the gift button (action 5). The action listener
 * of the reading screen hears the taps.
 */
public class ReadView extends FrameLayout {
    /** The bar's height in pixels. */
    public static final int ITEM_HEIGHT = Util.dipToPixel2(48);

    /** Hears a tap on the bar: the action (0 comments, 5 gift). */
    public interface OnActionListener {
        void onAction(ReadView view, int action);
    }

    private final int chapterId;
    private final TextView commentView;
    private final TextView giftView;
    private OnActionListener listener;
    private int bookId;
    private int commentNum;
    private String fromPage;
    private String screenName;

    public ReadView(Context context, int chapterId) {
        super(context);
        this.chapterId = chapterId;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        commentView = new TextView(context);
        commentView.setOnClickListener(v -> fire(0));
        giftView = new TextView(context);
        giftView.setText("\u9001\u793c");
        giftView.setOnClickListener(v -> fire(5));
        giftView.setVisibility(GONE);
        int pad = Util.dipToPixel2(16);
        commentView.setPadding(pad, 0, pad, 0);
        giftView.setPadding(pad, 0, pad, 0);
        row.addView(commentView);
        row.addView(giftView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    private void fire(int action) {
        if (listener != null) {
            listener.onAction(this, action);
        }
    }

    public int getChapterId() {
        return chapterId;
    }

    /** What the bar stands for: its chapter (its comments). */
    public Object getData() {
        return chapterId;
    }

    public void setContentCallback(OnActionListener listener) {
        this.listener = listener;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setGiftRewardEnabled(boolean enabled) {
        giftView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setCommentNum(int num) {
        commentNum = num;
        refresh();
    }

    public void refresh() {
        commentView.setText(commentNum > 0 ? "\u672c\u7ae0\u8bc4\u8bba " + commentNum : "\u5199\u8bc4\u8bba");
        onThemeChanged();
    }

    /** The text takes the night or day colour of the page. */
    public void onThemeChanged() {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        int color = night ? Color.GRAY : Color.DKGRAY;
        commentView.setTextColor(color);
        giftView.setTextColor(color);
    }
}
