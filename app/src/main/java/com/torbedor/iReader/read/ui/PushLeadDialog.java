package com.torbedor.iReader.read.ui;

import android.content.Context;

/**
 * The prompt that asks the reader to let the app send notifications (of the book's new chapters
 * and rewards) on the given page of the book; "allow" and "not now" go to the listener.
 */
public class PushLeadDialog extends ReaderWindow {
    private DialogListener listener;
    private String page;
    private String bookId;
    private int chapterId;

    public PushLeadDialog(Context context) {
        super(context);
        addLine("\u6253\u5f00\u901a\u77e5\uff0c\u7b2c\u4e00\u65f6\u95f4\u83b7\u53d6\u66f4\u65b0\u548c\u5956\u52b1");
        addButton("\u53bb\u5f00\u542f", v -> {
            if (listener != null) {
                listener.onRightClick();
            }
            dismiss();
        });
        addButton("\u6682\u4e0d", v -> {
            if (listener != null) {
                listener.onLeftClick();
            }
            dismiss();
        });
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    /** Where it shows: the page, the book and the chapter. */
    public void setData(String page, String bookId, int chapterId) {
        this.page = page;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
