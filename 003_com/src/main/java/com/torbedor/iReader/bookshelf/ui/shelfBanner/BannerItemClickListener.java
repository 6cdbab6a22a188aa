package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

/**
 * 页面项点击事件
 */
public interface BannerItemClickListener {

    /**
     * 点击项回调接口
     *
     * @param view     被点击的项
     * @param position 被点击的项的索引
     */
    void onItemClick(View view, int position);
}
