/*
 * Shows recommended books as rows in a RecyclerView, each row displaying a cover, title, rating,
 * description, a detail line, a short row of reason tags and an action button. setData replaces
 * the whole list and refreshes it, onCreateViewHolder inflates one row, and
 * RecommendViewHolder.bind fills that row from one SectionBook. Row clicks, action-button clicks
 * and each bind are all reported to the single ItemListener, which may be null. Because exposure
 * is reported from bind, a row that scrolls back into view or is refreshed reports it again.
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

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadEndRecommendListAdapter extends RecyclerView.Adapter<ReadEndRecommendListAdapter.RecommendViewHolder> {

    /**
     * Click callbacks receive getLayoutPosition() at the moment of the click, and the book that
     * was captured when the row was last bound.
     */
    public interface ItemListener<T> {
        void onItemClick(int position, T item);

        void onItemExposure(int position, T item);

        void onActionClick(int position,T item);
    }

    /**
     * The adapter owns this list. setData copies the caller's elements into it, so later changes
     * to the caller's list do not show up until setData is called again.
     */
    private final List<ReadEndListData.SectionBook> mBooks = new ArrayList<>();
    private ItemListener<ReadEndListData.SectionBook> listener;

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
        // An out-of-range position is skipped, and the holder keeps whatever it showed before.
        if (position < mBooks.size()) holder.bind(mBooks.get(position));
    }

    public void setItemListener(ItemListener<ReadEndListData.SectionBook> listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_read_end_recommend_list, parent, false);
        return new RecommendViewHolder(view);
    }

    /**
     * books must not be null, because addAll throws on null. notifyDataSetChanged rebinds every
     * visible row, so each of them fires an exposure again.
     */
    public void setData(List<ReadEndListData.SectionBook> books) {
        mBooks.clear();
        mBooks.addAll(books);
        notifyDataSetChanged();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView coverImage;
        RoundImageView coverShadow;
        TextView title;
        TextView score;
        TextView desc;
        TextView detailInfo;
        LinearLayout tagContainer;
        TextView actionButton;
        ViewGroup container;
        View rootView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }


        /**
         * Falls back to the application context when the layout has no R.id.root view, so the dip
         * conversions still have a context.
         */
        private Context getContext() {
            return rootView != null ? rootView.getContext() : PluginRely.getAppContext();
        }

        private void findViews(View view) {
            rootView  = view.findViewById(R.id.root);
            container = view.findViewById(R.id.fl_cover_container);
            coverImage = view.findViewById(R.id.iv_cover);
            coverShadow = view.findViewById(R.id.iv_cover_shadow);
            title = view.findViewById(R.id.tv_title);
            score = view.findViewById(R.id.tv_score);
            desc = view.findViewById(R.id.tv_desc);
            detailInfo = view.findViewById(R.id.tv_detail_info);
            tagContainer = view.findViewById(R.id.ll_tag_container);
            actionButton = view.findViewById(R.id.tv_action);
        }

        /**
         * Gives a tag an outlined look: a 0.5dp stroke and 2dp corners in the given color, with
         * text in the same color.
         */
        private void applyTagStyle(TextView tag, int color) {
            int strokeWidth = Util.dipToPixel(getContext(), 0.5f);
            int radius = Util.dipToPixel(getContext(), 2f);
            Drawable background = Util.getShapeRoundBg(strokeWidth, color, radius, 0);
            tag.setTextColor(color);
            tag.setBackground(background);
        }

        public void bind(ReadEndListData.SectionBook book) {
            int radius = Util.dipToPixel(getContext(), 6.0f);
            coverShadow.setCornerRadius(radius);
            coverImage.setCornerRadius(radius);
            PluginRely.loadImage(coverImage, book.pic, 0, 0, 0, null, null);

            title.setText(book.name);

            // A zero or negative rating hides the view, but its text is still set. A rating of 8.5
            // is formatted as "8.5分".
            score.setVisibility(book.bookRating > 0 ? View.VISIBLE : View.GONE);
            String ratingText = String.format("%s分", book.bookRating);
            score.setText(ratingText);

            desc.setText(book.desc);

            // Joins the category, the completion state and, when ext is present, ext.b with " · ",
            // giving "A · B" or "A · B · C".
            StringBuilder detailText = new StringBuilder(book.categoryNew);
            detailText.append(" · ").append(book.getCompleteState());
            if (book.ext != null){
                detailText.append(" · ").append(book.ext.b);
            }
            detailInfo.setText(detailText.toString());

            // Holders are recycled, so tags from the previously bound book must be removed first.
            tagContainer.removeAllViews();
            if (book.getHubRecReasonSize() > 0) {
                int totalLength = 0;
                // Empty reasons are skipped and not counted. With reason lengths 4, 4 and 3, the
                // first two total 8, and 8 + 3 = 11 exceeds 10, so only two tags appear. The break
                // also means shorter reasons after that one are never tried.
                for (String reason : book.hubRecReason) {
                    if (!TextUtils.isEmpty(reason)) {
                        // Tags stop once their combined text would exceed 10 characters
                        if (totalLength + reason.length() > 10) {
                            break;
                        }
                        totalLength += reason.length();
                        View view = LayoutInflater.from(tagContainer.getContext()).inflate(
                                R.layout.item_read_end_recommend_tag, null, false);
                        // The reason's length is already added to totalLength before this check,
                        // so a row layout that is not a TextView still uses up the 10-character
                        // budget.
                        if (view instanceof TextView) {
                            TextView tag = (TextView) view;
                            tag.setText(reason);
                            applyTagStyle(tag, Color.parseColor("#80333333"));
                            tagContainer.addView(view);
                            // A 4dp spacer follows every tag, including the last one.
                            tagContainer.addView(new Space(tagContainer.getContext()),
                                    new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 4.0f), 0));
                        }
                    }
                }
            }
            // The action button is repainted on every bind with the current theme primary as a
            // 12dp-rounded fill and the accent color for its text.
            int color = ConstraintColor.Companion.getPrimary().getColor();
            Drawable background = Util.getShapeRoundBg(0, 0, Util.dipToPixel(getContext(), 12.0f), color);
            actionButton.setBackground(background);
            actionButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());

            // Listeners are replaced on each bind so the lambdas capture the current book. The
            // listener field itself is read at click time, so setItemListener takes effect without
            // a rebind.
            rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getLayoutPosition(), book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            actionButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onActionClick(getLayoutPosition(),book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            
            // Exposure is reported during binding, before the row is necessarily on screen.
            if (listener != null) {
                listener.onItemExposure(getLayoutPosition(), book);
            }
        }
    }
}
