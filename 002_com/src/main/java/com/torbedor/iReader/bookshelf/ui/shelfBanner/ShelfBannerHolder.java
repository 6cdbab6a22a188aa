/*
 * Binds one ShelfBanner to a banner page: cover, name and description, plus up to two tag labels,
 * each drawn on its own colored rounded background. bind relies on the child views that initView
 * looks up.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.SimpleBookCoverView;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.tools.Util;

public class ShelfBannerHolder extends Holder<ShelfBanner> {
    /**
     * Only two tag views exist, so tags beyond the second are never shown.
     */
    private final int maxTagCount = 2;
    private SimpleBookCoverView coverView;
    private TextView tag1View;
    private TextView tag2View;
    private TextView nameView;
    private TextView descView;

    public ShelfBannerHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(ShelfBanner data) {
        // Null data returns before anything is reset, so a reused view keeps whatever it showed
        // before.
        if (data == null) {
            return;
        }
        Util.setCover(coverView, data.mCoverUrl);
        nameView.setText(data.mBookName);
        descView.setText(data.mBookDesc);
        // Both tags are hidden first so a reused view does not keep tags from an earlier item that
        // had more of them.
        tag1View.setVisibility(View.GONE);
        tag2View.setVisibility(View.GONE);

        // Stroke width is the smaller of the dimension resource and 1dp.
        int width = Math.min(APP.getResources().getDimensionPixelSize(R.dimen.shape_normal_stroke_width), Util.dipToPixel(APP.getResources(), 1));

        if (data.mTags != null && data.mTags.size() > 0) {
            // Caps the loop at the tag count or two, e.g. 5 tags give 2 and 1 tag gives 1.
            int min = data.mTags.size() <= maxTagCount ? data.mTags.size() : maxTagCount;
            for (int i = 0; i < min; i++) {
                // An empty tag leaves its view hidden, while the other tag can still show, e.g.
                // tags "" and "x" show only the second view.
                if (!TextUtils.isEmpty(data.mTags.get(i))) {
                    if (i == 0) {
                        tag1View.setVisibility(View.VISIBLE);
                        tag1View.setText(data.mTags.get(0));
                        tag1View.setBackgroundDrawable(Util.getShapeRoundBg(width, APP.getResources().getColor(R.color.color_F6897A)
                                , APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(R.color.white)));
                    } else if (i == 1) {
                        tag2View.setVisibility(View.VISIBLE);
                        tag2View.setText(data.mTags.get(1));
                        tag2View.setBackgroundDrawable(Util.getShapeRoundBg(width, APP.getResources().getColor(R.color.color_79BDF6)
                                , APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(R.color.white)));
                    }
                }
            }
        }


    }

    @Override
    protected void initView(View itemView) {
        coverView = (SimpleBookCoverView) itemView.findViewById(R.id.Id_book_cover_banner);
        nameView = (TextView) itemView.findViewById(R.id.Id_name_banner);
        tag1View = (TextView) itemView.findViewById(R.id.Id_tag1);
        tag2View = (TextView) itemView.findViewById(R.id.Id_tag2);
        descView = (TextView) itemView.findViewById(R.id.Id_desc_banner);


    }


}
