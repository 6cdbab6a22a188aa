/*
 * Binds one ShelfBanner into a banner card: cover image, name, description and up to two tags.
 * Both tag views are hidden at the start of each bind and shown again only for non-empty tags
 * among the first two. This way a recycled holder never keeps an earlier item's tags. Each tag
 * gets a rounded, white-filled background with its own stroke color.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.muxiang.R;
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

    /**
     * Only two tag views exist, so tags past the second are ignored.
     */
    private final int MAX_TAGS = 2;

    public ShelfBannerHolder(View itemView) {
        super(itemView);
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
        // A null item changes nothing, so the views keep whatever was bound before.
        if (data != null) {
            Util.setCover(coverView, data.mCoverUrl);
            nameView.setText(data.mBookName);
            descView.setText(data.mBookDesc);

            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);

            // Taking the minimum keeps the tag border no thicker than 1dp, even if the dimen
            // resource is larger.
            int strokeWidth = Math.min(APP.getResources().getDimensionPixelSize(R.dimen.shape_normal_stroke_width), Util.dipToPixel(APP.getResources(), 1));
            if (data.mTags != null && data.mTags.size() > 0) {
                // Example: three tags give num 2, while one tag gives 1, so only tag1View can
                // show.
                int num = data.mTags.size() > MAX_TAGS ? MAX_TAGS : data.mTags.size();
                for (int i = 0; i < num; i++) {
                    // An empty tag leaves its view hidden; for tags "" and "B", only tag2View
                    // appears.
                    if (!TextUtils.isEmpty(data.mTags.get(i))) {
                        // The loop index picks the view and its color: index 0 uses the first
                        // view, index 1 the second.
                        switch (i) {
                            case 0:
                                tag1View.setVisibility(View.VISIBLE);
                                tag1View.setText(data.mTags.get(0));

                                tag1View.setBackgroundDrawable(Util.getShapeRoundBg(strokeWidth,
                                        APP.getResources().getColor(R.color.color_F6897A),
                                        APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2),
                                        APP.getResources().getColor(com.kwad.sdk.R.color.white)));
                                break;
                            case 1:
                                tag2View.setVisibility(View.VISIBLE);
                                tag2View.setText(data.mTags.get(1));
                                tag2View.setBackgroundDrawable(Util.getShapeRoundBg(strokeWidth,
                                        APP.getResources().getColor(R.color.color_79BDF6),
                                        APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2),
                                        APP.getResources().getColor(com.kwad.sdk.R.color.white)));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        }
    }

}
