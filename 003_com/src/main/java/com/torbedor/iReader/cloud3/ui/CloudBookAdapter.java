/*
 * An abstract list adapter shows cloud books one row per book and leaves the filling of each row
 * to subclasses through bindItemView. getItemView builds or recycles a row and its holder, then
 * tags the row with its book and position so that click handlers can find them again. Selection is
 * kept as two counters, selectedCount and selectedInShelfCount, which track each book's mSelect
 * flag and are reported through CloudAdapterListener after every change. Removals change the held
 * list in place, then tell the listener whether it is now empty.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudSearchPresenter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * T is the book type that the subclass binds, and the base class only reads its mSelect and
 * mIsInBookShelf flags.
 */
public abstract class CloudBookAdapter<T extends CloudBook> extends BaseAdapter {
    public boolean editable;
    public boolean longClickDisabled;
    public CloudAdapterListener listener;
    /**
     * Number of books whose mSelect is true, kept by recountSelection, selectAll, clearSelection
     * and toggleSelection.
     */
    public int selectedCount;
    /**
     * The part of selectedCount whose books have mIsInBookShelf set, so it is never larger than
     * selectedCount while the two stay in step.
     */
    public int selectedInShelfCount;
    protected ICloudBookStatus bookStatus;
    protected List<T> books;
    protected Context context;
    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected Date date = new Date();
    protected DisplayMetrics metrics = new DisplayMetrics();
    private int itemSpacing;
    private View.OnLongClickListener longClickListener;
    /**
     * A shared click handler: the listener hears every click first, then a view tagged with a book
     * lets bookStatus react and passes the status TextView to onStatusClick.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
            // The plain tag holds the book that getItemView set, so views without a book tag only
            // record the click for analytics.
            T book = (T) v.getTag();
            if (book == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ICloudBookStatus status = bookStatus;
            if (status != null) {
                status.onEventChangeStatus(v);
            }
            // A tagged row view hands on its status view.
            TextView statusView = v instanceof TextView ? (TextView) v
                    : ((BookViewHolder) v.getTag(R.id.tag_key)).statusView;
            onStatusClick(statusView, book);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    public CloudBookAdapter(Context context) {
        this.context = context;
        // The 20 dp spacing is turned into pixels once, at construction.
        itemSpacing = Util.dipToPixel2(context, 20);
        APP.getMetrics(metrics);
    }

    public List<T> getBooks() {
        return books;
    }

    /**
     * The caller's list is kept as it is, so the removal methods below change that same list, and
     * the selection counters are not recounted here.
     */
    public void setBooks(List<T> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty adapter.
        return books == null ? 0 : books.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range gives null rather than an exception.
        return position >= 0 && position < getCount() ? books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids move when books before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This reads the list directly and relies on the framework asking only for positions below
        // getCount.
        T book = books.get(position);
        return getItemView(position, book, convertView);
    }

    /**
     * The holder is built once per inflated row and stored under tag_key, then found again when
     * the row is recycled, so findViewById runs only for new rows.
     */
    protected View getItemView(int position, T book, View convertView) {
        BookViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cloud_store_item, null);
            holder = new BookViewHolder();
            holder.itemView = convertView;
            holder.authorView = (TextView) convertView.findViewById(R.id.cloudBookAuthor);
            holder.nameView = (TextView) convertView.findViewById(R.id.cloudBookName);
            holder.statusView = (TextView) convertView.findViewById(R.id.cloudBookStatus);
            holder.timeView = (TextView) convertView.findViewById(R.id.cloudBookTime);
            holder.coverView = (MultiShapeView) convertView.findViewById(R.id.cloudBookCover);
            holder.selectedStatusIcon = (ImageView) convertView.findViewById(R.id.Id_cloud_selected_status);
            holder.tipContainer = convertView.findViewById(R.id.tvinclude);
            holder.discountView = (TextView) convertView.findViewById(R.id.cloud_discount_buy);
            holder.arrowView = convertView.findViewById(R.id.cloud_arrow_next);
            holder.voiceIcon = convertView.findViewById(R.id.cover_voice_icon);
            holder.tipView = (TextView) convertView.findViewById(R.id.cloudBookTip);
            // A newly inflated row starts with the default cover before any binding.
            Bitmap cover = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
            DrawableCover shape = new DrawableCover(context, null, cover, null, -1);
            holder.coverView.setCover(shape);
            convertView.setTag(R.id.tag_key, holder);
        } else {
            holder = (BookViewHolder) convertView.getTag(R.id.tag_key);
        }
        // For a null book the view comes back unbound, keeping any tags it had before.
        if (book == null) {
            return convertView;
        }
        bindItemView(holder, book);
        convertView.setBackgroundResource(R.drawable.bg_water_wave_rectangle);
        // The book tag feeds itemClickListener, and the position tags on the row, cover, status
        // and discount views let their handlers find the row index.
        convertView.setTag(book);
        convertView.setTag(R.id.cloud_item_position, position);
        holder.coverView.setTag(R.id.cloud_item_position, position);
        holder.statusView.setTag(R.id.cloud_item_position, position);
        holder.discountView.setTag(R.id.cloud_item_position, position);

        // This is set again on every bind because a recycled row keeps whatever long-click
        // listener it had before.
        if (!longClickDisabled) {
            convertView.setOnLongClickListener(longClickListener);
        } else {
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * Counters are rebuilt from the mSelect flags, so three selected books with two on the shelf
     * report (3, 2). The listener is told even when the list is null or empty, with (0, 0).
     */
    public void recountSelection() {
        selectedCount = 0;
        selectedInShelfCount = 0;
        if (books != null && books.size() > 0) {
            for (int i = 0, c = books.size(); i < c; i++) {
                T book = books.get(i);
                if (book.mSelect) {
                    selectedCount++;
                    selectedInShelfCount += book.mIsInBookShelf ? 1 : 0;
                }
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    /**
     * After this, selectedCount equals the list size, and selectedInShelfCount equals the number
     * of books on the shelf.
     */
    public void selectAll() {
        selectedCount = 0;
        selectedInShelfCount = 0;
        if (books != null && books.size() > 0) {
            for (int i = 0, c = books.size(); i < c; i++) {
                T book = books.get(i);
                book.mSelect = true;
                selectedCount++;
                selectedInShelfCount += book.mIsInBookShelf ? 1 : 0;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    /**
     * Counters are reset to zero before the flags are cleared, so the listener gets (0, 0).
     */
    public void clearSelection() {
        selectedCount = 0;
        selectedInShelfCount = 0;
        if (books != null && books.size() > 0) {
            for (int i = 0, c = books.size(); i < c; i++) {
                T book = books.get(i);
                book.mSelect = false;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    /**
     * The book is removed by List.remove, which goes by equals, and the listener and the view hear
     * of it only when something was removed. The selection counters are not changed here, so
     * callers can use recountSelection afterwards.
     */
    public void removeBook(T book) {
        if (books != null && books.size() > 0) {
            boolean removed = books.remove(book);
            if (removed) {
                if (listener != null) {
                    listener.onEmptyChanged(books.size() == 0);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the items at the comma-separated positions, from the last one backwards.
     */
    public void removeBooksByIndexes(String indexes) {
        if (STR.isEmptyNull(indexes)) {
            return;
        }
        // An entry that is empty or not a number throws in parseInt below, which the catch
        // handles.
        String[] arr = indexes.split(",");
        if (arr == null || arr.length <= 0) {
            return;
        }
        if (books != null) {
            try {
                // Going from the last entry backwards keeps earlier positions valid when the list
                // is ascending: "1,3" removes position 3 first, then position 1.
                for (int i = arr.length - 1; i >= 0; i--) {
                    int index = Integer.parseInt(arr[i]);
                    books.remove(index);
                }
                if (listener != null) {
                    listener.onEmptyChanged(books.size() == 0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                notifyDataSetChanged();
            }

        }
    }

    /**
     * The update is incremental and assumes the counters already match the flags: picking an
     * unselected shelf book turns (2, 1) into (3, 2). The view is not refreshed here, only the
     * listener is told.
     */
    public void toggleSelection(T book) {
        book.mSelect = !book.mSelect;
        if (book.mSelect) {
            selectedCount++;
            selectedInShelfCount += book.mIsInBookShelf ? 1 : 0;
        } else {
            selectedCount--;
            selectedInShelfCount -= book.mIsInBookShelf ? 1 : 0;
        }
        notifySelectionChanged();

    }

    /**
     * Subclasses fill the holder's views from the book here, on every bind of a row.
     */
    protected abstract void bindItemView(BookViewHolder holder, T book);

    public void setBookStatus(ICloudBookStatus iBookStatus) {
        this.bookStatus = iBookStatus;
    }

    public void setListener(CloudAdapterListener adapterListener) {
        listener = adapterListener;
    }

    /**
     * Without a listener, counter changes are not reported anywhere.
     */
    protected void notifySelectionChanged() {
        if (listener == null) {
            return;
        }
        listener.onSelectionCountChanged(selectedCount, selectedInShelfCount);
    }

    /**
     * Only event 11 counts as confirming: it calls onBooksRemoved and logs tg=1, and any other
     * event logs tg=2.
     */
    protected void showDeleteDialog() {
        String title = APP.getString(R.string.remove_book);
        String message = APP.getString(R.string.file_delete);
        APP.showDialog(title, message, new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object object) {
                if (event == 1) {
                    ArrayMap<String, String> properties = new ArrayMap<String, String>();
                    properties.put("tg", String.valueOf(2));
                    BEvent.event("cldshel_bkDel", properties);
                } else if (event == 11) {
                    onBooksRemoved();
                    ArrayMap<String, String> properties = new ArrayMap<String, String>();
                    properties.put("tg", String.valueOf(1));
                    BEvent.event("cldshel_bkDel", properties);
                } else {
                    ArrayMap<String, String> properties = new ArrayMap<String, String>();
                    properties.put("tg", String.valueOf(2));
                    BEvent.event("cldshel_bkDel", properties);
                }
            }
        }, null);
    }

    /**
     * A hook for subclasses that runs after the delete dialog is confirmed, and it does nothing by
     * default.
     */
    protected void onBooksRemoved() {
    }

    protected void onCloudEvent(CloudFragment.CloudEvent event) {
    }

    /**
     * The status view of a clicked book arrives here from itemClickListener, and it does nothing
     * by default.
     */
    public void onStatusClick(TextView statusView, T book) {
    }


    /**
     * Views of one row, found once when the row is inflated and reused while it is recycled.
     */
    public class BookViewHolder {
        public View itemView;
        public TextView authorView;
        public TextView nameView;
        public TextView statusView;
        public TextView timeView;
        public MultiShapeView coverView;
        public ImageView selectedStatusIcon;
        public View tipContainer;
        public TextView discountView;
        public View arrowView;
        public View voiceIcon;
        public TextView tipView;
        public String cachedText;


        /**
         * When keyWords is not empty, each occurrence of CloudSearchPresenter.keyword in the
         * author is replaced by the formatted cloud_search_text, and the result is shown as HTML.
         */
        public void setAuthorText(String author, String keyWords) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(author)) {
                authorView.setText("");
            } else {
                if (TextUtils.isEmpty(keyWords)) {
                    authorView.setText(author);
                } else {
                    String replaceCont = String.format(APP.getString(R.string.cloud_search_text), CloudSearchPresenter.keyword);
                    String completeAuthor = author.replace(CloudSearchPresenter.keyword, replaceCont);
                    authorView.setText(Html.fromHtml(completeAuthor));
                }
            }
        }

        /**
         * Uses the same keyword replacement as setAuthorText, applied to nameView.
         */
        public void setNameText(String name, String keyWords) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                nameView.setText("");
            } else {
                if (TextUtils.isEmpty(keyWords)) {
                    nameView.setText(name);
                } else {
                    String replaceCont = String.format(APP.getString(R.string.cloud_search_text), CloudSearchPresenter.keyword);
                    String completeName = name.replace(CloudSearchPresenter.keyword, replaceCont);
                    nameView.setText(Html.fromHtml(completeName));
                }
            }
        }

    }

    /**
     * Callbacks through which the adapter reports clicks, a list turning empty or not, and new
     * selection counts.
     */
    public interface CloudAdapterListener {
        void onEmptyChanged(boolean isEmpty);

        void onSelectionCountChanged(int selectedCount, int selectedInShelfCount);

        void onItemClick(View view);
    }
}
