package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The read menu's "more" panel (window 900000005): the book's other actions, each handed to the
 * menu bar listener by its type (17 details, 21 update reminder, 6 share, 24 download, 3/16 add or
 * delete the page's bookmark, 15/14 show or hide ideas, 10 report the book, 41 reward); the share
 * item is also told to the site listener as its item 19.
 */
public class ReadMoreWindow {
    public static final int WINDOW_ID = 900000005;

    private final AbsBook book;
    private ListenerSite siteListener;

    public ReadMoreWindow(AbsBook book) {
        this.book = book;
    }

    public void setShareSiteListener(ListenerSite listener) {
        siteListener = listener;
    }

    /**
     * canRemind: a serial store book (its update reminder, remindOn whether it is on); textSize in
     * sp and width in px of the panel; hasBookMark: the page shown has a bookmark; showGift: the
     * reward item, with its red dot.
     */
    public void show(FragmentActivity activity, WindowControl control, final ListenerMenuBar listener,
                     boolean canRemind, boolean remindOn, boolean showShare, boolean showDownload,
                     int textSize, int width, boolean hasBookMark, boolean showIdea, boolean showGift,
                     boolean giftDot) {
        if (activity == null || control == null) {
            return;
        }
        final MoreWindow window = new MoreWindow(activity);
        window.addItem(control, listener, "\u4e66\u7c4d\u8be6\u60c5", 17, book != null && book.getBookItem() != null
                && book.getBookItem().mBookID > 0, textSize);
        window.addItem(control, listener, remindOn ? "\u5df2\u5f00\u542f\u66f4\u65b0\u63d0\u9192" : "\u66f4\u65b0\u63d0\u9192", 21, canRemind, textSize);
        window.addItem(control, listener, "\u5206\u4eab", 6, showShare, textSize);
        window.addItem(control, listener, "\u4e0b\u8f7d", 24, showDownload, textSize);
        window.addItem(control, listener, hasBookMark ? "\u5220\u9664\u4e66\u7b7e" : "\u6dfb\u52a0\u4e66\u7b7e", hasBookMark ? 16 : 3, true, textSize);
        boolean ideaOn = SPHelper.getInstance().isIdeaSwitchOn();
        window.addItem(control, listener, ideaOn ? "\u9690\u85cf\u60f3\u6cd5" : "\u663e\u793a\u60f3\u6cd5", ideaOn ? 14 : 15, showIdea, textSize);
        window.addItem(control, listener, "\u4e3e\u62a5", 10, true, textSize);
        window.addItem(control, listener, giftDot ? "\u6253\u8d4f \u25cf" : "\u6253\u8d4f", 41, showGift, textSize);
        control.show(WINDOW_ID, window);
    }

    /** The panel: one row an item. */
    class MoreWindow extends WindowBase {
        MoreWindow(Context context) {
            super(context);
        }

        void addItem(final WindowControl control, final ListenerMenuBar listener, final String text, final int type,
                     boolean visible, int textSize) {
            if (!visible) {
                return;
            }
            LinearLayout row = addRow();
            TextView item = addButton(row, text, type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    control.dissmiss(WINDOW_ID);
                    if (type == 6 && siteListener != null) {
                        siteListener.onSite(new MenuItem(text, 0, 19));
                    }
                    if (listener != null) {
                        listener.onMenuBar(WINDOW_ID, type, 0, 0);
                    }
                }
            });
            if (textSize > 0) {
                item.setTextSize(textSize);
            }
        }
    }
}
