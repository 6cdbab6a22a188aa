/*
 * Supplies the cells of a fast-jump index grid: a fixed folder entry, the letters A to Z, and "#".
 * The look of each cell depends on whether the file list attached through setFileAdapter holds a
 * label row with the same title. Cells with a matching row get white text, and the others get a
 * disabled background. Until a file adapter is set, every cell is drawn as disabled.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.bookfile.FileListAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class LetterIndexAdapter extends BaseAdapter {

    private Context context;
    private FileListAdapter fileAdapter;
    /**
     * The array index is both the item id and the cell order. getView compares against entry 0 to
     * give that cell smaller text.
     */
    private final static String[] letters = {"文件夹", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public LetterIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return letters.length;
    }

    @Override
    public Object getItem(int position) {
        return letters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View container;
        TextView word;

        // A new TextView serves as its own container. A recycled view gets its TextView back from
        // the tag stored at the end of this method.
        if (convertView == null) {
            word = new TextView(context);
            container = word;
        } else {
            container = convertView;
            word = (TextView) container.getTag();
        }

        String label = letters[position];
        // Entry 0 is a whole word rather than one character, so it gets 15sp instead of 25sp to
        // fit inside the 50dp-wide cell.
        if (label.equals(letters[0])) {// 文件夹拇词过长
            word.setTextSize(15f);
        } else {
            word.setTextSize(25f);
        }
        word.setText(label);
        word.setGravity(Gravity.CENTER);

        // Background and colour are reset on every bind, because a recycled view may still carry
        // the disabled background from another position.
        container.setBackgroundResource(R.drawable.local_fast_item_s);
        word.setTextColor(context.getResources().getColor(R.color.color_common_text_tertiary));

        // A result of -1 means the list has no label row with this title, so the cell is drawn as
        // disabled.
        int labelPos = findLabelPosition(label);
        if (labelPos >= 0) {// 在列表有显示
            word.setClickable(false);
            word.setTextColor(APP.getResources().getColor(R.color.white));
        } else {
            container.setClickable(true);
            container.setBackgroundResource(R.color.color_dialog_fast_enabled_no);
        }

        word.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        word.setHeight(Util.dipToPixel(context, 60));
        word.setWidth(Util.dipToPixel(context, 50));

        container.setTag(word);
        return container;
    }

    public void setFileAdapter(FileListAdapter fileAdapter) {
        this.fileAdapter = fileAdapter;
    }

    /**
     * Scans the file adapter's items in order and returns the index of the first item that is a
     * label and whose title equals label ignoring case, so a title "a" matches "A". Items or
     * titles that are null are skipped. It returns -1 when no adapter is set, when the adapter is
     * empty, or when nothing matches.
     */
    public int findLabelPosition(String label) {
        int ret = -1;
        if (fileAdapter != null && fileAdapter.getCount() > 0) {
            FileItem item;
            ArrayList<FileItem> list = fileAdapter.getFileItems();
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item != null && item.mTitle != null
                        && item.mTitle.equalsIgnoreCase(label) && item.isLabel()) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

}
