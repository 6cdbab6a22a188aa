/*
 * RecyclerView adapter for a list of banner items, optionally repeated three times so scrolling
 * can run past the last item into another copy. Each adapter position is mapped back to a data
 * index with modulo. That index serves both the view type, which picks the holder from
 * ShelfBannerHolderFactory, and the binding. Clicks report the data index, not the adapter
 * position.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

public class BaseBannerPageAdapter<Data extends IMultiData> extends RecyclerView.Adapter<Holder<Data>> {
    public static final int VIEW_TYPE_AD = 1;
    /**
     * With looping on, getItemCount reports this many copies of the list.
     */
    private static final int LOOP_MULTIPLIER = 3;

    private List<Data> dataList;
    private boolean loopEnabled;
    private BannerItemClickListener clickListener;

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    @Override
    public Holder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ShelfBannerHolderFactory.createViewHolder(parent, viewType);
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public void setData(List<Data> list, boolean loopEnabled) {
        // Keeps the caller's list reference, so later changes to that list are not shown until
        // another notify call.
        dataList = list;
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Holder<Data> holder, int position) {
        // Example: 4 items looped give 12 positions, and position 9 binds item 9 % 4 = 1.
        // RecyclerView only calls this while getItemCount is above zero, so the list is non-empty
        // here.
        int index = position % dataList.size();
        holder.bind(dataList.get(index));
        // The listener is only attached during binding. One set later reaches already-bound items
        // only after they are rebound.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new BannerClickListener(index));
        }
    }

    public void setClickListener(BannerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getDataSize() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }
        return loopEnabled ? dataList.size() * LOOP_MULTIPLIER : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position % dataList.size()).getItemType();
    }

    class BannerClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        private BannerClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The listener is read at click time, and the tracking helper runs after it.
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
