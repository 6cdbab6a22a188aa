/*
 * Feeds a list of IMultiData items to a RecyclerView and can repeat the list three times so a
 * banner scrolls past its ends. Every adapter position maps back to a real index with position %
 * size. That index drives the view type, the binding and the value given to the click listener.
 * HolderFactory builds holders from the item type. setData and setLoopEnabled both trigger a full
 * refresh.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

public class BaseBannerPageAdapter<Data extends IMultiData> extends RecyclerView.Adapter<Holder<Data>> {

    public static final int TYPE_BANNER = 1;

    private static final int LOOP_MULTIPLIER = 3;

    private List<Data> data;
    private OnItemClickListener clickListener;
    private boolean loopEnabled;

    @Override
    public Holder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        return HolderFactory.create(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // data must be non-empty here; getItemCount returns 0 for null or empty data, so no
        // position is asked for. Example: with 4 items looped, position 9 maps to 9 % 4 = 1.
        return data.get(position % data.size()).getItemType();
    }

    @Override
    public void onBindViewHolder(Holder<Data> holder, int position) {
        int realPosition = position % data.size();
        holder.bind(data.get(realPosition));
        if (clickListener != null) {
            // A new listener is made on each bind with the real index, so a recycled holder
            // reports the position of the item it now shows.
            holder.itemView.setOnClickListener(new ItemClickListener(realPosition));
        }

    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        private ItemClickListener(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onItemClick(view, position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    @Override
    public int getItemCount() {
        if (data == null || data.size() == 0) {
            return 0;
        }
        // With looping, 4 items yield 12 adapter positions; without it, 4.
        return loopEnabled ? data.size() * LOOP_MULTIPLIER : data.size();
    }


    public void setData(List<Data> data, boolean loopEnable) {
        this.data = data;
        this.loopEnabled = loopEnable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 是否循环播放，主要是控制getItemCount
     */
    public void setLoopEnabled(boolean loop) {
        loopEnabled = loop;
        notifyDataSetChanged();
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    /**
     * 获取Item真实个数，区别于getItemCount
     */
    public int getRealItemCount() {
        return data == null ? 0 : data.size();
    }
}
