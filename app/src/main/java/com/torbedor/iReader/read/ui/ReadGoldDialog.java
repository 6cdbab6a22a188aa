package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.task.ReadGoldTask;

/** The reading-gold task of a book: its title and the coins reading earns; "more" opens the gold page. */
public class ReadGoldDialog extends ReaderWindow {

    public ReadGoldDialog(final Activity activity, String bookId, ReadGoldTask task) {
        super(activity);
        addLine(task == null ? "" : task.getShowName());
        addButton("\u53bb\u8d5a\u91d1\u5e01", v -> {
            dismiss();
            MineRely.jumpGoldH5(activity);
        });
    }
}
