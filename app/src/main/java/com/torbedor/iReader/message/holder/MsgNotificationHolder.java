/*
 * Binds a MsgItemData to the row's title, content, time and unread mark, and remembers the bound
 * position in a field that both tap handlers read when they fire. Taps and long presses go to the
 * presenter, which must be a MessagePresenter since both handlers cast it. MsgGroupHolder turns
 * the long-press menu off through hasMenu.
 */
package com.torbedor.iReader.message.holder;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.qinxian.R;
import com.torbedor.iReader.message.data.BaseHolderBean;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

/**
 * A message row: its title, content and time, marked while unread. A tap reads it (a group row
 * opens its group); a long press offers the delete menu.
 */
public class MsgNotificationHolder extends BaseViewHolder {

    private final TextView title;
    private final TextView content;
    private final TextView time;
    private final View unread;
    private int position;

    public MsgNotificationHolder(Context context, BasePresenter presenter) {
        super(LayoutInflater.from(context).inflate(R.layout.message_item_row, null), context, presenter);
        // Inflating without a parent drops the layout's own root size, so the row is given full
        // width and content height here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        title = itemView.findViewById(R.id.message_item_title);
        content = itemView.findViewById(R.id.message_item_content);
        time = itemView.findViewById(R.id.message_item_time);
        unread = itemView.findViewById(R.id.message_item_unread);
        // The handlers read position when tapped, not when made, so they follow whatever bind last
        // set.
        itemView.setOnClickListener(v -> ((MessagePresenter) presenter).onItemClick(position));
        // hasMenu is asked once, during construction, so an override must answer from constants
        // rather than subclass fields, which are not yet set.
        if (hasMenu()) {
            itemView.setOnLongClickListener(v -> {
                ((MessagePresenter) presenter).getView().showMoreMenu(v, position, 0, 0);
                return true;
            });
        }
    }

    /** Whether a long press offers the delete menu. */
    protected boolean hasMenu() {
        return true;
    }

    @Override
    public void bind(BaseHolderBean data, int position) {
        this.position = position;
        MsgItemData item = (MsgItemData) data;
        // A non-empty formatted title or content is preferred over the plain text.
        title.setText(TextUtils.isEmpty(item.getTitleFormat()) ? item.getTitle() : item.getTitleFormat());
        content.setText(TextUtils.isEmpty(item.getContentFormat()) ? item.getContent() : item.getContentFormat());
        // publishTime holds seconds since the epoch; it is scaled to milliseconds for DateFormat,
        // and a value that is missing, non-numeric or not above zero leaves the time blank, e.g.
        // "abc" gives 0 and an empty label.
        long seconds = parseSeconds(item.getPublishTime());
        time.setText(seconds > 0 ? DateFormat.format("yyyy-MM-dd", seconds * 1000) : "");
        // Read rows use INVISIBLE rather than GONE, so the mark keeps its space in the layout.
        unread.setVisibility(item.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for bad text, so both come
     * back as 0.
     */
    private static long parseSeconds(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
