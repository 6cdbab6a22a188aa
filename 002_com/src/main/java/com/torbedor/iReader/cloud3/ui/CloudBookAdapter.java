/*
 * Base list adapter for cloud-book rows: it inflates one row layout per recycled view, caches its
 * child views in a ViewHolder, shows a placeholder cover and hands data binding to subclasses
 * through bindViewHolder. Each bound row is tagged with its item and position so that the shared
 * itemClickListener can find the item and its status view. The adapter also tracks
 * multi-selection: selectedCount and inBookShelfSelectedCount must match the items' mSelect flags,
 * and every change is reported through OnSelectionChangedListener. Removal helpers and a
 * delete-confirmation dialog, whose confirm path calls the onBatchDelete hook, finish the editing
 * flow.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.cloud3.vo.CloudItem;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class CloudBookAdapter<T extends CloudItem> extends BaseAdapter {

    public boolean editMode;
    protected Context context;
    protected List<T> items;
    protected ICloudBookStatus statusListener;
    public OnSelectionChangedListener selectionListener;
    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected Date date = new Date();
    protected DisplayMetrics metrics = new DisplayMetrics();
    private int itemMargin;
    private View.OnLongClickListener longClickListener;
    public int selectedCount;
    public int inBookShelfSelectedCount;
    /**
     * When true, getItemView clears the long-click listener on each row it binds instead of
     * installing longClickListener.
     */
    public boolean longClickDisabled;

    public CloudBookAdapter(Context context) {
        this.context = context;
        // 20 dp converted to pixels once for this context's density.
        itemMargin = Util.dipToPixel2(context, 20);
        APP.getMetrics(metrics);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        // Out-of-range positions yield null rather than throwing.
        if (i >= 0 && i < getCount()) {
            return items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly rather than through getItem, so the list must be set and the
        // position must be valid.
        T item = items.get(position);
        View itemView = getItemView(position, item, convertView);
        return itemView;
    }

    /**
     * Raw List parameter, so the element type is not checked here; the adapter keeps the caller's
     * list itself, and later removals change that same list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected abstract void bindViewHolder(ViewHolder holder, T item);

    protected View getItemView(int position, T item, View view) {
        ViewHolder holder;
        // Only freshly inflated rows get a holder and the placeholder cover; recycled rows reuse
        // the holder stored under tag_key.
        if (view == null) {
            view = View.inflate(context,R.layout.cloud_store_item, null);
            holder = new ViewHolder();
            holder.itemView = view;
            holder.authorView = (TextView) view.findViewById(R.id.cloudBookAuthor);
            holder.nameView = (TextView) view.findViewById(R.id.cloudBookName);
            holder.statusView = (TextView) view.findViewById(R.id.cloudBookStatus);
            holder.timeView = (TextView) view.findViewById(R.id.cloudBookTime);
            holder.coverView = (MultiShapeView) view.findViewById(R.id.cloudBookCover);
            holder.selectedStatusView = (ImageView) view.findViewById(R.id.Id_cloud_selected_status);
            holder.includeView = view.findViewById(R.id.tvinclude);
            holder.discountBuyView = (TextView) view.findViewById(R.id.cloud_discount_buy);
            holder.arrowNextView =  view.findViewById(R.id.cloud_arrow_next);
            holder.voiceIconView = view.findViewById(R.id.cover_voice_icon);
            holder.tipView = (TextView) view.findViewById(R.id.cloudBookTip);
            //先显示一张本地占位封面
            Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
            DrawableCover cover = new DrawableCover(context, null, bitmap, null, -1);
            holder.coverView.setCoverDrawable(cover);
            // The holder goes under a keyed tag because the plain tag is taken by the bound item
            // below.
            view.setTag(R.id.tag_key, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.tag_key);
        }
        // A null item leaves the row unbound, showing the placeholder or whatever a recycled row
        // last held.
        if (item == null) {
            return view;
        }
        bindViewHolder(holder, item);
        view.setBackgroundResource(R.drawable.bg_water_wave_rectangle);
        // itemClickListener reads the item back from this plain tag, and the child views carry the
        // position so that click handlers can map back to the row.
        view.setTag(item);
        view.setTag(R.id.cloud_item_position, position);
        holder.coverView.setTag(R.id.cloud_item_position, position);
        holder.statusView.setTag(R.id.cloud_item_position, position);
        holder.discountBuyView.setTag(R.id.cloud_item_position, position);
        if (!longClickDisabled) {
            view.setOnLongClickListener(longClickListener);
        } else {
            view.setOnLongClickListener(null);
        }
        return view;
    }

    /**
     * Takes a comma-separated list of indexes and removes them from last to first in the string;
     * for "1,3", index 3 is removed before 1, so listing indexes in ascending order keeps the
     * earlier ones valid.
     */
    public void removeItems(String positions) {
        if (STR.isEmptyNull(positions)) {
            return;
        }
        String[] positionArray = positions.split(",");
        if (positionArray == null || positionArray.length <= 0 || items == null) {
            return;
        }
        // A bad number or index stops the loop, but removals already made stay, and the finally
        // block still refreshes the list.
        try {
            for (int i = positionArray.length - 1; i >= 0; i--) {
                items.remove(Integer.parseInt(positionArray[i]));
            }
            if (selectionListener != null) {
                // Reports true only when the list has become empty.
                selectionListener.onSelectAllChanged(items.size() == 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            notifyDataSetChanged();
        }
    }


    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Recounts both counters from scratch using each item's mSelect and mIsInBookShelf flags, for
     * use after flags change outside setSelected.
     */
    public void refreshSelectionCount() {
        selectedCount = 0;
        inBookShelfSelectedCount = 0;
        // An empty or null list still notifies, so listeners see zero counts.
        if (items == null || items.size() <= 0) {
            notifySelectionChanged();
            return;
        }
        int size = items.size();
        T item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.mSelect) {
                selectedCount++;
                inBookShelfSelectedCount += item.mIsInBookShelf ? 1 : 0;
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void removeItem(T deleteItem) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Uses the list's equality-based remove, and nothing is notified if the item was not
        // found.
        if (items.remove(deleteItem)) {
            if (selectionListener != null) {
                selectionListener.onSelectAllChanged(items.size() == 0);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    protected void notifySelectionChanged() {
        if (selectionListener == null) {
            return;
        }
        selectionListener.onSelectionCountChanged(selectedCount, inBookShelfSelectedCount);
    }

    public void setStatusListener(ICloudBookStatus listener) {
        this.statusListener = listener;
    }

    /**
     * Resets every flag and both counters; listeners are notified even when the list is empty.
     */
    public void clearSelection() {
        selectedCount = 0;
        inBookShelfSelectedCount = 0;
        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                items.get(i).mSelect=false;
            }
            notifyDataSetChanged();
        }

        notifySelectionChanged();
    }

    /**
     * Toggles one item and adjusts the counters by one instead of recounting; it relies on the
     * counters already matching the flags and does not redraw rows.
     */
    public void setSelected(T cloudItem) {
        cloudItem.mSelect = !cloudItem.mSelect;
        if (cloudItem.mSelect) {
            selectedCount++;
            inBookShelfSelectedCount += cloudItem.mIsInBookShelf ? 1 : 0;
        } else {
            selectedCount--;
            inBookShelfSelectedCount -= cloudItem.mIsInBookShelf ? 1 : 0;
        }
        notifySelectionChanged();
    }

    /**
     * Callbacks from the adapter: a click on any tagged view, the new selection counts, and
     * whether the list has become empty after a removal.
     */
    public interface OnSelectionChangedListener {
        void onItemClicked(View itemView);
        void onSelectionCountChanged(int selectedCount, int inBookShelfSelectedCount);
        void onSelectAllChanged(boolean selectedAll);
    }

    /**
     * Marks every item selected; for 5 items with 2 on the shelf, the counts become 5 and 2.
     */
    public void selectAll() {
        selectedCount = 0;
        inBookShelfSelectedCount = 0;
        if (items != null && items.size() > 0) {
            int size = items.size();
            T item;
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                item.mSelect=true;
                selectedCount ++;
                inBookShelfSelectedCount += item.mIsInBookShelf ? 1 : 0;
            }
            notifyDataSetChanged();
        }

        notifySelectionChanged();
    }

    /**
     * Confirmation dialog: the event code 11 runs onBatchDelete and logs tg=1, while 1 and any
     * other code log tg=2 without deleting.
     */
    protected void showDeleteDialog(){
        IDefaultFooterListener callback = new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                if (what == 1) {
                    //取消
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg",String.valueOf(2));
                    BEvent.event("cldshel_bkDel",params);
                } else if (what == 11) {
                    onBatchDelete();
                    //删除
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg",String.valueOf(1));
                    BEvent.event("cldshel_bkDel",params);
                } else {
                    //取消
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg",String.valueOf(2));
                    BEvent.event("cldshel_bkDel",params);
                }
            }
        };
        APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.file_delete), callback,
                null);
    }

    /**
     * Hook for subclasses, called only from the dialog's confirm path; it does nothing by default.
     */
    protected void onBatchDelete() {

    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onFilterChanged(CloudFragment.Filter filter) {

    }

    /**
     * A single listener shared by rows and child views; the selection listener is told of every
     * click, even on views without an item tag.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(selectionListener != null){
                selectionListener.onItemClicked(v);
            }

            // getItemView sets the item as the plain tag only on the row view; a view without an
            // item stops here after the click is tracked.
            CloudItem item = (CloudItem) v.getTag();
            if (item == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if(statusListener != null){
                statusListener.onEventChangeStatus(v);
            }

            // A clicked TextView is treated as the status view itself; any other view is taken to
            // be a row, and its status view comes from the holder under tag_key.
            TextView statusView = v instanceof TextView ? (TextView) v
                    : ((ViewHolder) v.getTag(R.id.tag_key)).statusView;
            onItemClick(statusView, (T) item);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Hook for subclasses, given the item and its status view; it does nothing by default.
     */
    public void onItemClick(TextView statusView, T item) {

    }

    public class ViewHolder {
        public View itemView;
        public TextView authorView;
        public TextView nameView;
        public TextView statusView;
        public TextView tipView;
        public TextView timeView;
        public MultiShapeView coverView;// 封面
        public ImageView selectedStatusView;// 选择状态
        public View includeView;
        public TextView discountBuyView;//折扣购买
        public View arrowNextView;//右侧箭头
        public View voiceIconView;//听书icon
        /**
         * Not read or written in this class.
         */
        public String pendingText;

        /**
         * The keyword only decides whether highlighting happens; the text that gets replaced is
         * always CloudListPresenter.searchKeyword.
         */
        public void setBookName(String name, String keyword) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                nameView.setText("");
            } else {
                if (TextUtils.isEmpty(keyword)) {
                    nameView.setText(name);
                } else {
                    // Each occurrence is wrapped using the cloud_search_text format string, and
                    // the result is parsed as HTML so that the wrapper can style the match.
                    name = name.replace(CloudListPresenter.searchKeyword,
                            String.format(APP.getString(R.string.cloud_search_text), CloudListPresenter.searchKeyword));
                    nameView.setText(Html.fromHtml(name));
                }
            }
        }

        /**
         * The same highlighting rules as setBookName, applied to the author line.
         */
        public void setAuthorName(String name, String keyword) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                authorView.setText("");
            } else {
                if (TextUtils.isEmpty(keyword)) {
                    authorView.setText(name);
                } else {
                    name = name.replace(CloudListPresenter.searchKeyword,
                            String.format(APP.getString(R.string.cloud_search_text), CloudListPresenter.searchKeyword));
                    authorView.setText(Html.fromHtml(name));
                }
            }
        }
    }
}
