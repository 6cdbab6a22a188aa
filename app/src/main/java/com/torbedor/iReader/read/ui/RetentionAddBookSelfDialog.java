/*
 * Builds a prompt with a title line, a content line and two buttons; setBookInfo must come before
 * setContent for the title to fall back to the book's name. The shelf button only tells the
 * listener and leaves the dialog open. The leave button dismisses and then calls onCancel. A
 * cancel of the dialog itself calls onClose.
 */
package com.torbedor.iReader.read.ui;

import androidx.fragment.app.FragmentActivity;

import android.widget.TextView;

/** The prompt on leaving a book the reader liked: put it on the shelf (the listener hears the choice). */
public class RetentionAddBookSelfDialog extends ReaderWindow {

    public interface AddBookListener {
        void onAddToShelf();

        void onCancel();

        void onClose();
    }

    private final TextView title;
    private final TextView content;
    private AddBookListener listener;
    private int bookId;
    private String bookName;

    public RetentionAddBookSelfDialog(FragmentActivity activity) {
        super(activity);
        // Both lines start hidden, because addLine hides null text, until setContent fills them.
        title = addLine(null);
        content = addLine(null);
        addButton("\u52a0\u5165\u4e66\u67b6", v -> {
            if (listener != null) {
                listener.onAddToShelf();
            }
        });
        addButton("\u9000\u51fa\u9605\u8bfb", v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        setOnCancelListener(d -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    public void setBookInfo(int bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public void setContent(String titleText, String contentText) {
        // A null titleText takes bookName. For example, setBookInfo(5, "X") then setContent(null,
        // null) shows "X" with the content line hidden.
        title.setText(titleText == null ? bookName : titleText);
        title.setVisibility(TextView.VISIBLE);
        content.setText(contentText);
        content.setVisibility(contentText == null || contentText.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }

    public void setAddBookListener(AddBookListener listener) {
        this.listener = listener;
    }
}
