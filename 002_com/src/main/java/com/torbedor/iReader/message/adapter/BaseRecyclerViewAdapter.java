/*
 * Adapts a list of message beans for a RecyclerView, picking a holder class from each bean's style
 * name. The constructor builds a lookup from style string to numeric view type once.
 * getItemViewType reads an item's getStyleName through that lookup, and onCreateViewHolder turns
 * the number into a holder built with the shared context and presenter. Both bind methods then
 * hand the bean and its position to the holder's bind. The item list is kept by reference, so the
 * caller changes it and then notifies the adapter.
 */
package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

/**
 * 消息中心的RecyclerView的adapter
 */
public class BaseRecyclerViewAdapter<E extends BaseHolderBean> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * A bean's getStyleName must return one of these strings to get its own view type; the public
     * ones can be used from other classes.
     */
    public static final String STYLE_MSG_GROUP = "msg_group";
    public static final String STYLE_DIVISION = "division";
    public static final String STYLE_SUBSCRIBE = "subscribe";
    private static final String STYLE_BOOK = "book";
    private static final String STYLE_ACTIVITY = "activity";
    private static final String STYLE_CIRCLE = "circle";
    private static final String STYLE_AUTHOR = "author";
    public static final String STYLE_NOTIFICATION = "notification";
    private static final String STYLE_INTERACTION = "interaction";
    public static final String STYLE_GENERAL = "general";
    public static final String STYLE_READ_HEADER = "read_header";

    //viewType 对应 view
    private static final int VIEW_TYPE_MSG_GROUP = 1000;
    /**
     * View types run from 1000 to 1010, one per style. The -1 returned for unknown styles is
     * outside this range, so onCreateViewHolder sends it to the default branch.
     */
    private static final int VIEW_TYPE_DIVISION = 1001;
    private static final int VIEW_TYPE_SUBSCRIBE = 1002;
    private static final int VIEW_TYPE_ACTIVITY = 1003;
    private static final int VIEW_TYPE_BOOK = 1004;
    private static final int VIEW_TYPE_CIRCLE = 1005;
    private static final int VIEW_TYPE_AUTHOR = 1006;
    private static final int VIEW_TYPE_NOTIFICATION = 1007;
    private static final int VIEW_TYPE_INTERACTION = 1008;
    private static final int VIEW_TYPE_GENERAL = 1009;
    private static final int VIEW_TYPE_READ_HEADER = 1010;

    private List<E> items;
    private HashMap<String, Integer> typeMap;
    private BasePresenter presenter;
    private Context context;

    public BaseRecyclerViewAdapter(Context context, BasePresenter presenter, List<E> objects) {
        this.context = context;
        this.items = objects;
        this.presenter = presenter;
        // The lookup is built once here, before the adapter is attached, and getItemViewType reads
        // it on every call.
        typeMap = createTypeMap();
    }

    //把样式名和对应的viewType作映射
    private HashMap<String, Integer> createTypeMap() {
        HashMap<String, Integer> typeMap = new HashMap<>();
        typeMap.put(STYLE_MSG_GROUP, VIEW_TYPE_MSG_GROUP);
        typeMap.put(STYLE_DIVISION, VIEW_TYPE_DIVISION);
        typeMap.put(STYLE_SUBSCRIBE, VIEW_TYPE_SUBSCRIBE);
        typeMap.put(STYLE_ACTIVITY, VIEW_TYPE_ACTIVITY);
        typeMap.put(STYLE_BOOK, VIEW_TYPE_BOOK);
        typeMap.put(STYLE_CIRCLE, VIEW_TYPE_CIRCLE);
        typeMap.put(STYLE_AUTHOR, VIEW_TYPE_AUTHOR);
        typeMap.put(STYLE_NOTIFICATION, VIEW_TYPE_NOTIFICATION);
        typeMap.put(STYLE_INTERACTION, VIEW_TYPE_INTERACTION);
        typeMap.put(STYLE_GENERAL, VIEW_TYPE_GENERAL);
        typeMap.put(STYLE_READ_HEADER, VIEW_TYPE_READ_HEADER);
        return typeMap;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a position and the other
        // methods never index into it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A style missing from the map yields -1, and so does a null style name, because no null
        // key is ever put. For example, a bean styled "unknown" gets -1 and then a
        // MsgNotificationHolder.
        if (typeMap.containsKey(items.get(position).getStyleName())) {
            return typeMap.get(items.get(position).getStyleName());
        } else {
            return -1;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through the two-argument overload. A non-empty
        // one, such as from notifyItemChanged with a payload, lets the holder update only what the
        // payloads describe.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bind(items.get(position), position, payloads);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Book, division, subscribe, author, circle, notification and the default branch all share
        // MsgNotificationHolder. Only group, read header, activity, general and interaction get
        // distinct holders.
        switch (viewType) {
            case VIEW_TYPE_BOOK:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_MSG_GROUP:
                return new MsgGroupHolder(context, presenter);
            case VIEW_TYPE_DIVISION:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_SUBSCRIBE:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_READ_HEADER:
                return new MsgReadHeaderHolder(context, presenter);
            case VIEW_TYPE_ACTIVITY:
                return new MsgActivityHolder(context, presenter);
            case VIEW_TYPE_AUTHOR:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_CIRCLE:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_GENERAL:
                return new MsgCustomerFeedbackHolder(context, presenter);
            case VIEW_TYPE_NOTIFICATION:
                return new MsgNotificationHolder(context, presenter);
            case VIEW_TYPE_INTERACTION:
                return new MsgCommunityHolder(context, presenter);
            default:
                return new MsgNotificationHolder(context, presenter);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder != null) {
            // The bean and its adapter position go to the holder, which decides how to render
            // them.
            holder.bind(items.get(position), position);
        }
    }
}
