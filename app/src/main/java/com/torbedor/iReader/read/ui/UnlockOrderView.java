/*
 * A FrameLayout of four centred lines (title, coin, video, VIP) that a ReadOrder fills:
 * setReadOrder keeps the order, and updateOrder shows or hides the coin and video lines from its
 * LockInfo. All three buttons route to onClick. It first runs the button-click runnable, then,
 * only once both a fee listener and an order are set, counts coin and video requests in a per-day
 * preference and calls the matching unlock method. Exposure runs the show runnable, and
 * updateTheme recolours all four lines.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.tools.DATE;

/**
 * The lock page of a chapter: what it costs in coins, and the ways to unlock it (coins, watching
 * videos, VIP), each handed to the unlock listener; the order's page opens through the order
 * listener. The chapters asked to be unlocked today are counted.
 */
public class UnlockOrderView extends FrameLayout implements OrderView {
    /**
     * This is the prefix of the counter key; the string from DATE.getDateYMD() is appended, so
     * each distinct value of it keys its own count starting at zero.
     */
    private static final String KEY_UNLOCK_COUNT = "unlock_order_count_";

    private final TextView title;
    private final TextView coinButton;
    private final TextView videoButton;
    private final TextView vipButton;
    private OrderUnlockListener unlockListener;
    private OrderActionListener actionListener;
    private Runnable onButtonClick;
    private Runnable onShow;
    private ReadOrder readOrder;

    public UnlockOrderView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        title = new TextView(context);
        coinButton = new TextView(context);
        videoButton = new TextView(context);
        vipButton = new TextView(context);
        // Only the VIP line has fixed text and is never hidden; the other lines take their text
        // from updateOrder.
        vipButton.setText("\u5f00\u901aVIP\u514d\u8d39\u8bfb");
        for (TextView v : new TextView[]{title, coinButton, videoButton, vipButton}) {
            v.setGravity(Gravity.CENTER);
            v.setPadding(0, 24, 0, 24);
            column.addView(v);
        }
        coinButton.setOnClickListener(this::onClick);
        videoButton.setOnClickListener(this::onClick);
        vipButton.setOnClickListener(this::onClick);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Chapters asked to be unlocked today. */
    public static int getUnlockCount() {
        return SPHelper.getInstance().getInt(KEY_UNLOCK_COUNT + DATE.getDateYMD(), 0);
    }

    static void countUnlock() {
        String key = KEY_UNLOCK_COUNT + DATE.getDateYMD();
        // Reads, adds one and writes back under today's key. For example, a stored 2 becomes 3,
        // and a missing key counts as 0 and becomes 1.
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + 1);
    }

    public void setFeeClickListener(OrderUnlockListener listener) {
        unlockListener = listener;
    }

    public void setOrderActionListener(OrderActionListener listener) {
        actionListener = listener;
    }

    public void setOnButtonClickRunnable(Runnable runnable) {
        onButtonClick = runnable;
    }

    public void setOnShowRunnable(Runnable runnable) {
        onShow = runnable;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadOrder(ReadOrder order) {
        readOrder = order;
        updateOrder(order);
    }

    public void updateOrder(ReadOrder order) {
        LockInfo lock = order == null ? null : order.lockInfo;
        title.setText(lock == null ? "" : "\u672c\u7ae0\u9700\u89e3\u9501");
        coinButton.setText(lock == null ? "" : lock.goldNum + " \u91d1\u5e01\u89e3\u9501");
        // The coin line is shown only for a positive coin price; for example, goldNum 0 hides it
        // even when a lock exists.
        coinButton.setVisibility(lock != null && lock.goldNum > 0 ? VISIBLE : GONE);
        videoButton.setText(lock == null ? "" : "\u770b\u89c6\u9891\u514d\u8d39\u89e3\u9501");
        // A null order or null lockInfo empties and hides both unlock lines, leaving only the VIP
        // line visible.
        videoButton.setVisibility(lock != null && lock.unLockCountVideo ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Runs on every tap, before the listener and order checks, so it fires even when neither
        // is set.
        if (onButtonClick != null) {
            onButtonClick.run();
        }
        if (unlockListener == null || readOrder == null) {
            return;
        }
        // Coin and video taps bump today's count before the listener is told; a VIP tap is not
        // counted.
        if (view == coinButton) {
            countUnlock();
            unlockListener.onCoinUnlock(readOrder.lockInfo);
        } else if (view == videoButton) {
            countUnlock();
            unlockListener.onVideoUnlock(view, readOrder, null);
        } else if (view == vipButton) {
            unlockListener.onVipUnlock();
        } else if (actionListener != null) {
            actionListener.onOrderClick(readOrder);
        }
    }

    /** The lock page of the book's chapter is seen. */
    public void onShown(String bookId, int chapterIndex) {
        if (onShow != null) {
            onShow.run();
        }
    }

    @Override
    public void onExpose(int bookId, int chapterIndex) {
        // Converts the int book id to a string; onShown ignores both arguments and only runs the
        // show runnable.
        onShown(String.valueOf(bookId), chapterIndex);
    }

    @Override
    public void onHide(int chapterIndex) {
    }

    /** The theme's tag: "night" shows light text. */
    @Override
    public void updateTheme(String theme) {
        // Any tag containing "night" selects light grey; a null or any other tag gives dark grey.
        int color = theme != null && theme.contains("night") ? Color.LTGRAY : Color.DKGRAY;
        for (TextView v : new TextView[]{title, coinButton, videoButton, vipButton}) {
            v.setTextColor(color);
        }
    }
}
