package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.bookshelf.manager.ExitAppRecManager;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The book offered when the user leaves the app (ExitAppRecManager): cover, name, tags, word
 * count and rating, description and, when the book carries one, the reading reward. "换一本"
 * (only with more than one book) asks for the next one, "退出" leaves the app; a tap on the book
 * opens its page and keeps the user in the app.
 */
public class ExitAppRecBookDialog extends Dialog {

    public interface DialogListener {
        void onRefresh(ExitAppRecBookDialog dialog);

        void onCancel();
    }

    private final Activity activity;
    private DialogListener listener;
    private ExitAppRecManager.RecBook book;

    public ExitAppRecBookDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rec_book_shelf);
        ((TextView) findViewById(R.id.rec_book_title)).setText(R.string.exit_rec_book_title);
        ((Button) findViewById(R.id.rec_book_close)).setText(R.string.exit_rec_book_exit);
        findViewById(R.id.rec_book_switch).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
        findViewById(R.id.rec_book_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        findViewById(R.id.rec_book_item).setOnClickListener(v -> {
            if (book != null && !TextUtils.isEmpty(book.url)) {
                dismiss();
                PluginRely.startActivityOrFragment(this.activity, book.url, null);
            }
        });
    }

    public void setRecBook(ExitAppRecManager.RecBook book) {
        this.book = book;
        ((TextView) findViewById(R.id.rec_book_name)).setText(book.bookName);
        StringBuilder info = new StringBuilder(book.tags == null ? "" : book.tags);
        for (String part : new String[]{book.wordCount, book.rating}) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? " · " : "").append(part);
            }
        }
        ((TextView) findViewById(R.id.rec_book_info)).setText(info);
        ((TextView) findViewById(R.id.rec_book_desc)).setText(book.desc);
        TextView reward = findViewById(R.id.rec_book_reward);
        if (book.reward != null && book.reward.rewardNum > 0) {
            reward.setText(getContext().getString(R.string.exit_rec_book_reward, book.reward.time, book.reward.rewardNum,
                    book.reward.rewardType == 1 ? "元" : "金币"));
            reward.setVisibility(View.VISIBLE);
        } else {
            reward.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(book.picUrl)) {
            PluginRely.loadImage((ImageView) findViewById(R.id.rec_book_cover), book.picUrl, 0, 0, 0, null, Bitmap.Config.RGB_565);
        }
    }

    /** The switch button shows only when there is another book to switch to. */
    public void setMultiBooks(boolean multi) {
        findViewById(R.id.rec_book_switch).setVisibility(multi ? View.VISIBLE : View.GONE);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }
}
