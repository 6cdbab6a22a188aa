/*
 * Feeds the folder list of the create-book-list screen, one row per string in the activity's
 * classifies array, and shares the activity's items list to remember which rows came back with an
 * error. A row's button starts creation from that folder through the activity's createBookList. An
 * error code from 31213 to 31220 records a CreateItem for the row and refreshes the list, after
 * which getView shows the returned message under the title and relabels the button. Clicking a
 * relabelled button opens a bottom dialog where a different name can be entered for the same
 * folder.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater.BookListCallback;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater.CreateItem;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps a reference to the activity rather than copies of its data, so every call reads the
 * current classifies and items.
 */
class ActivityBookListCreater$ClassifyAdapter extends BaseAdapter {
    final ActivityBookListCreater creater;

    ActivityBookListCreater$ClassifyAdapter(ActivityBookListCreater activitybooklistcreater) {
        creater = activitybooklistcreater;
    }

    public int getCount() {
        // Creates the shared items list lazily. The list view asks for the count before any row
        // can be clicked, so the error handlers and refreshItem can add to it without their own
        // null check.
        if (creater.items == null)
            creater.items = new ArrayList();
        // The row count comes from classifies alone; entries in items mark existing rows and never
        // add rows.
        return creater.classifies.length;
    }

    public Object getItem(int position) {
        // Positions past the end give null, which onItemClick treats as an empty folder name and
        // ignores.
        if (position >= creater.classifies.length) {
            return null;
        } else {
            return creater.classifies[position];
        }
    }

    public long getItemId(int position) {
        // Every row reports id 0; the click handlers work from position instead.
        return 0L;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        TextView showFolder;
        final TextView createTxt;
        // Rows are recycled, so everything below is reset on each call (folder prompt hidden,
        // default button text and colour) before the items loop restores this position's marks;
        // otherwise a reused row would keep another position's state.
        if (convertView == null) {
            v = LayoutInflater.from(creater).inflate(R.layout.book_list__create_book_list__auto_create_item_view, parent, false);
        } else {
            v = convertView;
        }

        ((TextView) v.findViewById(R.id.book_list__create_book_list__auto_create_item_title_text)).setText(creater.classifies[position]);
        showFolder = (TextView) v.findViewById(R.id.booklist_filter_prompt_create_booklist_folder);
        showFolder.setVisibility(View.GONE);

        createTxt = (TextView) v.findViewById(R.id.book_list__create_book_list__auto_create_item_create_button);
        createTxt.setText(APP.getString(R.string.book_list__general__create_to_book_list));
        createTxt.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        // The tag carries the classify name to the click handler, which sends it as both the list
        // name and the folder name.
        createTxt.setTag(creater.classifies[position]);
        createTxt.setOnClickListener(new View.OnClickListener() {


            @SensorsDataInstrumented
            public void onClick(View v) {

                // A net type of -1 shows the network-error tip and stops before any request.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // an item already marked for update opens the rename dialog instead
                if (creater.items != null) {
                    Iterator iterator = creater.items.iterator();
                    while (iterator.hasNext()) {
                        CreateItem t = (CreateItem) iterator.next();
                        if (t.position != position) {
                            continue;
                        }

                        // Only the first entry for this position is checked; if it is not marked
                        // for update, the loop breaks and a normal create follows below.
                        if (t.updatePos == position) {
                            BaseAdapter adapter = (BaseAdapter) creater.folderListView.getAdapter();
                            final String folderName = (String) adapter.getItem(position);
                            // The folder comes from the list adapter's item at this position, that
                            // is classifies[position]; the name typed into the dialog is sent with
                            // that folder's books.
                            final CreateDialog createDialog = new CreateDialog(creater, null, null, folderName);
                            final ZYDialog dialog = ZYDialog.newDialog(APP.getCurrActivity())
                                    .setTheme(R.style.search_Dialog)
                                    .setAnimationId(R.style.Animation_ZYDialog_Bottom)
                                    .setGravity(Gravity.BOTTOM)
                                    .setContent(createDialog.getContentView()).create();

                            createDialog.setCallback(new CreateDialog.Callback() {
                                @Override
                                public void onConfirm(String name) {
                                    creater.createBookList(name, folderName, true, new BookListCallback() {
                                        @Override
                                        public void onSucess() {
                                            // On success the callback is cleared, the keyboard
                                            // hidden and the dialog closed; createBookList also
                                            // finishes the activity.
                                            createDialog.setCallback(null);
                                            UiUtil.hideVirtualKeyboard(APP.getAppContext(), createDialog.getInputView());
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            // Codes in this range go to the dialog's own tip view
                                            // so it stays open for another name; other codes are
                                            // toasted.
                                            if (errorCode >= 31213 && errorCode <= 31220) {
                                                creater.showTip(createDialog.getTipView(), errorMsg);
                                            } else {
                                                APP.showToast(errorMsg);
                                            }
                                        }
                                    });
                                }
                            });

                            if (!dialog.isShowing()) {
                                dialog.show();
                            }

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        break;
                    }
                }

                // The plain path sends the tagged classify name as both name and folder.
                creater.createBookList((String) v.getTag(), (String) v.getTag(), true, new BookListCallback() {

                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (errorCode >= 31213 && errorCode <= 31220) {
                            // Example: clicking row 2 with an in-range error builds an item with
                            // position, updatePos and folderPos 2 and folderName set to the
                            // message. remove drops any older entry for row 2, because equals
                            // compares position, and refreshItem then repeats the same replacement
                            // and notifies.
                            CreateItem t = creater.new CreateItem();
                            t.folderName = errorMsg;
                            t.position = position;
                            t.updatePos = position;
                            t.folderPos = position;
                            creater.items.remove(t);
                            creater.items.add(t);
                            notifyDataSetChanged();
                            creater.refreshItem(errorMsg, position);
                        } else {
                            APP.showToast(errorMsg);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        // Restores marks for this row: a folderPos match shows the stored message under the title,
        // and an updatePos match switches the button to the update label in green.
        if (creater.items != null) {

            for (Iterator iterator = creater.items.iterator(); iterator.hasNext(); ) {
                CreateItem t = (CreateItem) iterator.next();
                if (t.position != position) {
                    continue;
                }

                if (t.folderPos == position) {
                    showFolder.setVisibility(View.VISIBLE);
                    showFolder.setText(t.folderName);
                }
                if (t.updatePos == position) {
                    createTxt.setText(APP.getString(R.string.booklist_create_booklist_update_title));
                    createTxt.setTextColor(Color.parseColor("#8BB900"));
                }
                break;
            }
        }
        return v;
    }
}
