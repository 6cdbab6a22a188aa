/*
 * Turns a map of keys to texts into a single-choice list dialog at the bottom of the screen, full
 * width over a dimmed backdrop. The constructor splits the entries into two lists in the same
 * order. buildDialogSys shows the texts and maps a clicked position back to its key, and
 * updateView checks a row of the list built last.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bottom dialog listing texts; a click reports the row's position and its key (as the id), and
 * closes the dialog.
 */
public class ListDialogHelper {

    private final Context mContext;
    /**
     * Index i of mKeys and mTexts comes from the same entry, in the map's iteration order.
     */
    private final List<Integer> mKeys = new ArrayList<>();
    private final List<String> mTexts = new ArrayList<>();
    private ListView mListView;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        mContext = context;
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            mKeys.add(item.getKey());
            mTexts.add(item.getValue());
        }
    }

    public ZYDialog buildDialogSys(Activity activity, OnZYItemClickListener listener) {
        return buildDialogSys(activity, listener, null);
    }

    public ZYDialog buildDialogSys(Activity activity, OnZYItemClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener) {
        mListView = new ListView(activity);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setBackgroundColor(0xFFFFFFFF);
        mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, mTexts));
        final ZYDialog dialog = ZYDialog.newDialog(activity)
                .setGravity(Gravity.BOTTOM)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.45f)
                .setContent(mListView)
                .create();
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The row's key is passed as the id in place of the adapter's row id; the listener
                // runs before the dialog is dismissed.
                listener.onItemClick(dialog, parent, view, position, mKeys.get(position));
            }
            dialog.dismiss();
        });
        // A null listener leaves the dialog with no dismiss callback.
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /** Marks the row at this position as the chosen one. */
    public void updateView(int position) {
        // Before any buildDialogSys call there is no list, so nothing is marked.
        if (mListView != null) {
            mListView.setItemChecked(position, true);
        }
    }
}
