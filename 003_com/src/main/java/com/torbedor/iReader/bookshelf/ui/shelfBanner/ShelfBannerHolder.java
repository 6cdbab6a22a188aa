/*
 * Binds one ShelfBanner into a banner item view: cover image, name, description and up to two tag
 * labels. View references are found once in initViews, which Holder calls from its constructor.
 * bind then fills those views for each item. Tags are drawn as rounded, outlined labels, with a
 * different colour for each of the two slots.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.SimpleBookCoverView;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.tools.Util;

public class ShelfBannerHolder extends Holder<ShelfBanner> {

    private SimpleBookCoverView coverView;
    private TextView nameView;
    private TextView descView;
    private TextView tag1View;
    private TextView tag2View;
    private final int maxTags;

    public ShelfBannerHolder(View itemView) {
        super(itemView);
        maxTags = 2;
    }

    @Override
    protected void initViews(View itemView) {
        coverView = itemView.findViewById(R.id.Id_book_cover_banner);
        nameView = itemView.findViewById(R.id.Id_name_banner);
        tag1View = itemView.findViewById(R.id.Id_tag1);
        tag2View = itemView.findViewById(R.id.Id_tag2);
        descView = itemView.findViewById(R.id.Id_desc_banner);
    }

    @Override
    public void bind(ShelfBanner data) {
        // A null item returns early and leaves whatever the reused views showed before.
        if (data == null) {
            return;
        }
        ShelfBanner shelfBanner = data;

        Util.setCover(coverView, shelfBanner.mCoverUrl);

        nameView.setText(shelfBanner.mBookName);
        descView.setText(shelfBanner.mBookDesc);

        // Both tags are hidden first because holders are reused. Only the non-empty tags below are
        // made visible again.
        tag1View.setVisibility(View.GONE);
        tag2View.setVisibility(View.GONE);

        // The stroke is the smaller of the dimension resource and 1dp, so it never exceeds 1dp.
        int mStrokeWidth = Math.min(APP.getResources().getDimensionPixelSize(R.dimen.shape_normal_stroke_width), Util.dipToPixel(APP.getResources(), 1));
        if (shelfBanner.mTags != null && shelfBanner.mTags.size() > 0) {
            // Only the first two tags are considered; a list of three gives dataSize 2.
            final int dataSize = shelfBanner.mTags.size() <= 2 ? shelfBanner.mTags.size() : 2;
            for (int i = 0; i < dataSize; i++) {
                String tagText;
                // Null or empty tags are skipped by slot. If the first tag is empty and the second
                // is set, only tag2View shows.
                if ((tagText = shelfBanner.mTags.get(i)) != null && !TextUtils.isEmpty(tagText)) {

                    switch (i) {
                        case 0:
                            tag1View.setVisibility(View.VISIBLE);
                            tag1View.setText(shelfBanner.mTags.get(0));
                            tag1View.setBackgroundDrawable(Util.getShapeRoundBg(mStrokeWidth, APP.getResources().getColor(R.color.color_F6897A), APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(com.kwad.sdk.R.color.white)));
                            break;
                        case 1:
                            tag2View.setVisibility(View.VISIBLE);
                            tag2View.setText(shelfBanner.mTags.get(1));
                            tag2View.setBackgroundDrawable(Util.getShapeRoundBg(mStrokeWidth, APP.getResources().getColor(R.color.color_79BDF6), APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(com.kwad.sdk.R.color.white)));
                            break;
                    }
                }
            }
        }
    }
}
