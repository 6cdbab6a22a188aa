/*
 * Banner adapter that maps adapter positions onto a data list and can repeat the list three times
 * so a looping banner has pages on both sides. Every position is reduced modulo the real size
 * before binding or reading the view type. That type comes from each item's getItemType and is
 * passed to ShelfBannerHolderFactory to build the holder. Clicks report the real data index to the
 * registered listener.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

public class BaseBannerPageAdapter<Data extends IMultiData> extends RecyclerView.Adapter<Holder<Data>> {

    public static final int TYPE_NORMAL = 1;
    private static final int LOOP_MULTIPLIER = 3;
    private List<Data> dataList;
    private boolean loopEnabled;
    private BannerItemClickListener itemClickListener;

    @Override
    public Holder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ShelfBannerHolderFactory.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(Holder<Data> holder, int position) {
        // For example, 4 items with looping on give 12 positions, and position 9 binds item 1;
        // getItemCount returns 0 for an empty list, so binding never divides by zero.
        int dataPosition = position % dataList.size();
        holder.bind(dataList.get(dataPosition));
        if (itemClickListener != null) {
            // A listener set after binding only reaches holders bound later. Clearing it takes
            // effect at click time, because the wrapper reads the field again.
            holder.itemView.setOnClickListener(new ItemClickWrapper(dataPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int dataPosition = position % dataList.size();
        return dataList.get(dataPosition).getItemType();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, whether or not looping is on.
        return dataList == null || dataList.size() == 0 ? 0 : (loopEnabled ? dataList.size() * LOOP_MULTIPLIER : dataList.size());
    }

    /**
     * The list size without the loop multiplier.
     */
    public int getRealItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListener(BannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<Data> dataList, boolean loopEnabled) {
        this.dataList = dataList;
        this.loopEnabled = loopEnabled;
        // The whole set is refreshed because the item count can change by a factor of three.
        notifyDataSetChanged();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    class ItemClickWrapper implements View.OnClickListener {

        private int position;

        private ItemClickWrapper(int position) {
            this.position = position;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
            // The tracking call runs even when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
