/*
 * The dialog starts empty: setData adds its title line and both buttons, and each button only
 * tells the listener, leaving closing to it.
 */
package com.torbedor.iReader.read.ui;

import androidx.fragment.app.FragmentActivity;

import com.dj.qinxian.retention.RetentionRecommendData;

/** The prompt on leaving a book: other books worth reading (their ids); "see them" or "leave". */
public class RetentionRecommendBooksDialog extends ReaderWindow {

    public interface OnActionListener {
        void onCancel();

        void onConfirm();
    }

    private OnActionListener listener;
    private int bookId;
    private String bookName;

    public RetentionRecommendBooksDialog(FragmentActivity activity) {
        super(activity);
    }

    public void setBookInfo(int bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public void setData(RetentionRecommendData data) {
        // A null data or a null title yields a hidden line, but the buttons are still added.
        addLine(data == null ? null : data.title);
        addButton("\u53bb\u770b\u770b", v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        addButton("\u9000\u51fa\u9605\u8bfb", v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * The field is read when a button is tapped, so the listener may be set before or after
     * setData.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
