/*
 * Adapts a list of message items to a RecyclerView by turning each item's style name into a view
 * type and that type into a holder. getItemViewType reads getStyleName from the item and looks it
 * up in a map built once in the constructor. onCreateViewHolder picks a holder class for the type
 * and gives it the adapter's context and presenter. Both bind methods pass the item and its
 * position to the holder, which does all view work. Item count is null-safe, but the other methods
 * index straight into the list.
 */
package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.message.data.BaseHolderBean;
import com.torbedor.iReader.message.holder.BaseViewHolder;
import com.torbedor.iReader.message.holder.MsgActivityHolder;
import com.torbedor.iReader.message.holder.MsgCommunityHolder;
import com.torbedor.iReader.message.holder.MsgCustomerFeedbackHolder;
import com.torbedor.iReader.message.holder.MsgGroupHolder;
import com.torbedor.iReader.message.holder.MsgNotificationHolder;
import com.torbedor.iReader.message.holder.MsgReadHeaderHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;

public class BaseRecyclerViewAdapter<E extends BaseHolderBean> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Each style name is a value that items return from getStyleName; buildTypeMap pairs every one
     * of the eleven with the TYPE_ id of the same suffix.
     */
    public static final String STYLE_MSG_GROUP         = "msg_group";       //消息组
    public static final String STYLE_DIVISION          = "division";        //分隔条
    public static final String STYLE_SUBSCRIBE         = "subscribe";
    private static final String STYLE_ACTIVITY          = "activity";
    private static final String STYLE_BOOK              = "book";
    private static final String STYLE_CIRCLE            = "circle";
    private static final String STYLE_AUTHOR            = "author";
    public static final String STYLE_NOTIFICATION      = "notification";     //通知
    private static final String STYLE_INTERACTION       = "interaction";    //社区回复
    public static final String STYLE_GENERAL           = "general";
    public static final String STYLE_READ_HEADER       = "read_header";
    /**
     * Only six of these ids have their own case in onCreateViewHolder: msg group, activity,
     * notification, interaction, general and read header; the others land in the default branch.
     */
    private static final int    TYPE_MSG_GROUP          = 1000;
    private static final int    TYPE_DIVISION           = 1001;
    private static final int    TYPE_SUBSCRIBE          = 1002;
    private static final int    TYPE_ACTIVITY           = 1003;
    private static final int    TYPE_BOOK               = 1004;
    private static final int    TYPE_CIRCLE             = 1005;
    private static final int    TYPE_AUTHOR             = 1006;
    private static final int    TYPE_NOTIFICATION       = 1007;
    private static final int    TYPE_INTERACTION        = 1008;
    private static final int    TYPE_GENERAL            = 1009;
    private static final int    TYPE_READ_HEADER        = 1010;
    /**
     * Context and presenter are handed unchanged to every holder the adapter creates.
     */
    private Context context;
    private BasePresenter presenter;

    /**
     * The constructor keeps the caller's list itself, so changes the caller makes are what later
     * binds and counts see.
     */
    private List<E> items;

    private HashMap<String, Integer> styleTypeMap;

    public BaseRecyclerViewAdapter(Context context, BasePresenter presenter, List<E> items) {
        this.context = context;
        this.items = items;
        this.presenter = presenter;
        styleTypeMap = buildTypeMap();
    }

    /**
     * Built once per adapter; for example, an item whose style is "notification" maps to 1007.
     */
    private HashMap<String, Integer> buildTypeMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(STYLE_MSG_GROUP, TYPE_MSG_GROUP);
        map.put(STYLE_DIVISION, TYPE_DIVISION);
        map.put(STYLE_SUBSCRIBE, TYPE_SUBSCRIBE);
        map.put(STYLE_ACTIVITY, TYPE_ACTIVITY);
        map.put(STYLE_BOOK, TYPE_BOOK);
        map.put(STYLE_CIRCLE, TYPE_CIRCLE);
        map.put(STYLE_AUTHOR, TYPE_AUTHOR);
        map.put(STYLE_NOTIFICATION, TYPE_NOTIFICATION);
        map.put(STYLE_INTERACTION, TYPE_INTERACTION);
        map.put(STYLE_GENERAL, TYPE_GENERAL);
        map.put(STYLE_READ_HEADER, TYPE_READ_HEADER);
        return map;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A null holder is skipped, so nothing is bound for that position.
        if (holder != null) {
            holder.bind(items.get(position), position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are built from the context alone, and parent is not used. For example, style
        // "book" gives 1004, which has no case, and an unknown style gives -1; both get a
        // MsgNotificationHolder.
        switch (viewType) {
            case TYPE_MSG_GROUP:
                return new MsgGroupHolder(context, presenter);
            case TYPE_ACTIVITY:
                return new MsgActivityHolder(context, presenter);
            case TYPE_NOTIFICATION:
                return new MsgNotificationHolder(context, presenter);
            case TYPE_INTERACTION:
                return new MsgCommunityHolder(context, presenter);
            case TYPE_GENERAL:
                return new MsgCustomerFeedbackHolder(context, presenter);
            case TYPE_READ_HEADER:
                return new MsgReadHeaderHolder(context, presenter);
            default:
                return new MsgNotificationHolder(context, presenter);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // With a null or empty payload list it does a full bind; otherwise the holder gets the
        // payloads for a partial update.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindPayloads(items.get(position), position, payloads);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so isEmpty then returns true.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        String style = items.get(position).getStyleName();
        // containsKey is checked first because unboxing a null from get would throw a
        // NullPointerException for an unknown style.
        if (styleTypeMap.containsKey(style)) {
            return styleTypeMap.get(style);
        }
        return -1;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
