package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.bookshelf.manager.RecBookManager;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The daily recommended book (RecBookManager): its cover, name, author and rating, description;
 * "换一本" asks the listener for the next book, "关闭" closes; a tap on the book opens its page.
 * position is where it was asked for (1 the book store's first show, 2 the store on request).
 */
public class RecBookDialog extends Dialog {

    public interface RecBookDialogListener {
        void onSwitchBook(RecBookDialog dialog);

        void onClose();
    }

    private final Activity activity;
    private RecBookDialogListener listener;
    private RecBookManager.RecBook book;
    private int position;

    public RecBookDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rec_book_shelf);
        ((TextView) findViewById(R.id.rec_book_title)).setText(R.string.rec_book_title);
        findViewById(R.id.rec_book_switch).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwitchBook(this);
            }
        });
        findViewById(R.id.rec_book_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });
        findViewById(R.id.rec_book_item).setOnClickListener(v -> {
            if (book != null && !TextUtils.isEmpty(book.url)) {
                dismiss();
                PluginRely.startActivityOrFragment(this.activity, book.url, null);
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Shows the book, the index-th of the recommended list. */
    public void setRecBook(RecBookManager.RecBook book, int index) {
        this.book = book;
        ((TextView) findViewById(R.id.rec_book_name)).setText(book.bookName);
        String info = TextUtils.isEmpty(book.bookRating) ? book.author : book.author + " · " + book.bookRating;
        ((TextView) findViewById(R.id.rec_book_info)).setText(info);
        ((TextView) findViewById(R.id.rec_book_desc)).setText(book.desc);
        if (!TextUtils.isEmpty(book.picUrl)) {
            PluginRely.loadImage((ImageView) findViewById(R.id.rec_book_cover), book.picUrl, 0, 0, 0, null, Bitmap.Config.RGB_565);
        }
    }

    public void setListener(RecBookDialogListener listener) {
        this.listener = listener;
    }
}
