package com.torbedor.iReader.read.ui;

import android.view.View;
import android.view.ViewParent;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;

/**
 * A view the reading screen puts on a paid chapter's page: the order to buy it, the VIP offer or
 * the lock to unlock it. It shows an order, hears when its page is shown and hidden, and takes the
 * page's theme.
 */
public interface OrderView {
    View getView();

    ViewParent getParent();

    void onClick(View view);

    void setReadOrder(ReadOrder order);

    /** The page of the book's chapter is shown. */
    void onExpose(int bookId, int chapterIndex);

    void onHide(int chapterIndex);

    void updateTheme(String theme);

    /** How the view lays the order out (the order views with two layouts say which). */
    default int getMode() {
        return 0;
    }
}
