/*
 * Abstract bookshelf list adapter that listens for price-remind updates and builds the
 * reading-progress label for a book cover. Each new subclass instance registers itself with the
 * PriceRemindManager singleton when it is constructed. When books load, that callback triggers a
 * full rebind. setChapterLabel picks one label per item from its type, its chapter counters and an
 * A/B test group, then passes it to the BookImageView.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.widget.BaseAdapter;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.tools.ABTestUtil;

import java.util.List;

public abstract class BookShelfBaseAdapter extends BaseAdapter implements PriceRemindManager.PriceRemindListener {

    public BookShelfBaseAdapter()
    {
        PriceRemindManager.getInstance().setRemindListener(this);
    }

    @Override
    public void onRemindBooksLoaded(List<PriceRemindBook> list, String message) {
        // The loaded list and message are not used here; the notification only makes every visible
        // row rebind.
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }


    protected void setChapterLabel(BookImageView v, BookShelfItem item) {

        // A new drawable is made on each call and handed over with the label; nothing is drawn
        // onto it here.
        WrappedTextDrawable drawable = new WrappedTextDrawable();

        String label;

        // Type 31 items use their own label instead of chapter counters; with dramaType 1 only the
        // first space-separated word is kept, so "A B" gives "A" and a label without a space stays
        // whole.
        if (item.getType() == 31) {
            if(v.dramaType == 1) {
                String[] arr = item.getLabel().split(" ");
                label = arr.length > 1 ? arr[0] : item.getLabel();
            }else {
                label = item.getLabel();
            }
        } else if (item.mCurChapIndex <= 0 || item.mTotalChapCount <= 0) {

            label = APP.getString(R.string.book_chap_default);

        } else {

            // For example, total 120 and current 15 give left 105; a current index beyond the
            // total gives a negative value, which goes to the else branch.
            int left = item.mTotalChapCount - item.mCurChapIndex;

            if (left == 0) {
                // When nothing is left, getOverStatus chooses between the finished-book text and
                // the finished-latest-chapter text.
                label = (item.mHasRead == 1 || item.mCurChapIndex > 0) ? item
                        .getOverStatus() ? "已读完" : "已读完最新章节" : "未开始阅读";
            } else {

                // Outside the "test2" group, the unread count goes into a resource pattern. Inside
                // it, 105 left at chapter 15 shows "读到第15章", and 30 left shows "剩30章未读".
                if (!ABTestUtil.isContinueReadButtonGroup("test2")) {
                    label = String.format(APP.getString(R.string.book_shelf_read_progress_grid),
                            item.mTotalChapCount - item.mCurChapIndex);
                } else {

                    label = (item.mTotalChapCount - item.mCurChapIndex) > 100 ? ("读到第" + item.mCurChapIndex + "章") :
                            ("剩" + (item.mTotalChapCount - item.mCurChapIndex) + "章未读");

                }
            }
        }

        v.setChapDrawable(drawable, label);

    }

}
