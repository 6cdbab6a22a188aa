/*
 * Shows recommended books as RecyclerView rows and reports row events to one listener. setData
 * replaces the whole list and rebinds every row. Each bind fills the cover, title, rating, detail
 * line and reason tags. It also wires the row and action-button clicks to the listener and reports
 * an exposure for that book right away. The click handlers read the listener when the click
 * happens, but the exposure reaches only a listener that is already set when the row binds.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadEndRecommendListAdapter
        extends RecyclerView.Adapter<ReadEndRecommendListAdapter.ReadEndViewHolder> {

    /**
     * The adapter owns this list. setData copies the caller's elements into it, so later changes
     * to the caller's list are not shown until setData is called again.
     */
    private final List<ReadEndListData.SectionBook> books = new ArrayList<>();

    @NonNull
    @Override
    public ReadEndViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_read_end_recommend_list, parent, false);
        return new ReadEndViewHolder(itemView);
    }

    /**
     * May stay null. Every call site checks it, so rows still bind and clicks are still tracked
     * without a listener.
     */
    private OnItemActionListener<ReadEndListData.SectionBook> listener;

    public void setItemListener(OnItemActionListener<ReadEndListData.SectionBook> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ReadEndViewHolder holder, int position) {
        // Positions past the list end leave the holder as it was instead of throwing.
        if (position < books.size()) {
            holder.bind(books.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * newBooks must be non-null, because addAll throws on null. The full notify rebinds every
     * visible row, so each of them reports an exposure again.
     */
    public void setData(List<ReadEndListData.SectionBook> newBooks) {
        books.clear();
        books.addAll(newBooks);
        notifyDataSetChanged();
    }

    /**
     * Non-static so its click handlers and bind can read the adapter's current listener field.
     */
    class ReadEndViewHolder extends RecyclerView.ViewHolder {
        private View               rootView;
        private ViewGroup          coverContainer;
        private RoundImageView     coverImage;
        private RoundImageView     coverShadow;
        private TextView           titleText;
        private TextView           scoreText;
        private TextView           descText;
        private TextView           detailText;
        private LinearLayout       tagContainer;
        private TextView           actionText;

        public ReadEndViewHolder(@NonNull View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(@NonNull View itemView) {
            rootView = itemView.findViewById(com.kwad.sdk.R.id.root);
            coverContainer = itemView.findViewById(R.id.fl_cover_container);
            coverImage = itemView.findViewById(R.id.iv_cover);
            coverShadow = itemView.findViewById(R.id.iv_cover_shadow);
            titleText = itemView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
            scoreText = itemView.findViewById(R.id.tv_score);
            descText = itemView.findViewById(R.id.tv_desc);
            detailText = itemView.findViewById(R.id.tv_detail_info);
            tagContainer = itemView.findViewById(R.id.ll_tag_container);
            actionText = itemView.findViewById(R.id.tv_action);
        }

        /**
         * Gives a tag a rounded background built from 0.5dp and 2dp sizes and the given color, and
         * sets the text to that same color.
         */
        private void applyTagStyle(TextView view, int color) {
            Drawable bg = Util.getShapeRoundBg(Util.dipToPixel(getContext(), 0.5f), color,
                                               Util.dipToPixel(getContext(), 2f), 0);
            view.setTextColor(color);
            view.setBackground(bg);
        }

        /**
         * Falls back to the app context when the root view was not found, so the dp conversions
         * below still work.
         */
        private Context getContext() {
            return rootView != null ? rootView.getContext() : PluginRely.getAppContext();
        }

        public void bind(ReadEndListData.SectionBook sectionBook) {
            // The same 6dp radius goes on the cover and its shadow so their corners match.
            int radius = Util.dipToPixel(getContext(), 6f);
            coverShadow.setRadius(radius);
            coverImage.setRadius(radius);
            PluginRely.loadImage(coverImage, sectionBook.pic, 0, 0, null);
            titleText.setText(sectionBook.name);
            // A rating of zero or less hides the score but still sets its text.
            scoreText.setVisibility(sectionBook.bookRating > 0 ? View.VISIBLE : View.GONE);
            // %s prints the rating's string form followed by the unit, for example a rating of 8.5
            // gives "8.5分".
            scoreText.setText(String.format("%s分", sectionBook.bookRating));
            descText.setText(sectionBook.desc);
            // Builds "category · state", plus " · " and ext.b when ext is present. A null
            // categoryNew throws here, because the StringBuilder constructor rejects null.
            StringBuilder detail = new StringBuilder(sectionBook.categoryNew);
            detail.append(" · ");
            detail.append(sectionBook.getCompleteState());
            if (sectionBook.ext != null) {
                detail.append(" · ");
                detail.append(sectionBook.ext.b);
            }
            detailText.setText(detail.toString());
            // Holders are recycled, so the previous book's tags must be removed or they would pile
            // up.
            tagContainer.removeAllViews();
            if (sectionBook.getHubRecReasonSize() > 0) {
                // Tags are added only while their total text length stays within 10 characters
                int textLength = 0;
                for (String reason : sectionBook.hubRecReason) {
                    if (TextUtils.isEmpty(reason)) {
                        continue;
                    }
                    // Example: reasons "abcd", "efghij", "k" give 4, then 10, then 11 > 10, which
                    // stops before "k". Empty reasons are skipped without counting toward the
                    // limit.
                    if (textLength + reason.length() > 10) {
                        break;
                    }
                    // The length is counted before the inflated view is checked, so a reason whose
                    // view is not a TextView still uses up part of the 10-character budget.
                    textLength += reason.length();
                    View item = LayoutInflater.from(tagContainer.getContext())
                            .inflate(R.layout.item_read_end_recommend_tag, null, false);
                    if (!(item instanceof TextView)) {
                        continue;
                    }
                    TextView textView = (TextView) item;
                    textView.setText(reason);
                    applyTagStyle(textView, Color.parseColor("#80333333"));
                    tagContainer.addView(item);
                    // A 4dp spacer follows every tag, including the last one.
                    tagContainer.addView(new Space(tagContainer.getContext()),
                                         new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 4f), 0));
                }
            }
            int action = Color.parseColor("#FFD76E");
            Drawable bg = Util.getShapeRoundBg(0, 0, Util.dipToPixel(getContext(), 12f), action);
            actionText.setBackground(bg);
            // The position is read when the click happens, not at bind time, so it reflects where
            // the row is after later changes.
            rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getLayoutPosition(), sectionBook);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            actionText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onActionClick(getLayoutPosition(), sectionBook);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Fires on every bind, so scrolling a row back into view or calling setData reports
            // the same book again.
            if (listener != null) {
                listener.onItemExposure(getLayoutPosition(), sectionBook);
            }
        }
    }

    /**
     * position is the holder's layout position at the time of the event. t is the bound book.
     */
    public interface OnItemActionListener<T> {
        void onItemClick(int position, T t);

        void onActionClick(int position, T t);

        void onItemExposure(int position, T t);
    }
}
