/*
 * Backs the shelf grid with an in-memory list of ShelfItem rows, rebuilt by reload from
 * BookshelfSyncManager. Each row's book is also registered with BookShelfManager, which getView
 * queries for books, folder contents and selection state. Outside edit mode, one extra position
 * past the rows stands for the add tile, and getItem returns null there. moveRow reorders only
 * this list and redraws.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid's cells: the top-level rows of the shelf (books and folders) in their order, then
 * the tile that adds a local book (left out in edit mode).
 */
public class BookShelfAdapter extends BookShelfBaseAdapter {

    private final Context mContext;
    /**
     * Folder and book rows in display order; the add tile is not stored here.
     */
    private final ArrayList<ShelfItem> mRows = new ArrayList<>();
    private boolean mEditMode;

    public BookShelfAdapter(Context context) {
        mContext = context;
    }

    /** Reads the shelf again from the database. */
    public void reload() {
        BookshelfSyncManager data = BookshelfSyncManager.getInstance();
        // The data is marked changed and reloaded before the rows are read, so the rows come from
        // the reloaded data.
        data.markDataChanged();
        data.reloadData(true);
        mRows.clear();
        BookShelfManager manager = BookShelfManager.getInstance();
        for (int i = 0; i < data.getCount(true); i++) {
            BookshelfSyncManager.ShelfBean bean = data.getBean(i, true);
            // Beans lacking an item are skipped; a bean with an item but no book still gives a
            // row.
            if (bean == null || bean.item == null) {
                continue;
            }
            if (bean.book != null) {
                // Registers the book so getView and the fragment can find it by the row's id.
                manager.addShelfItem(bean.book);
            }
            mRows.add(bean.item);
        }
        notifyDataSetChanged();
    }

    public List<ShelfItem> getRows() {
        return mRows;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /** Moves the row at from to the slot to; the rows between shift by one. */
    public void moveRow(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mRows.size() || to >= mRows.size()) {
            return;
        }
        // The removal shifts later rows left before the insert. Example: [A, B, C, D] with from 0
        // and to 2 becomes [B, C, A, D].
        mRows.add(to, mRows.remove(from));
        notifyDataSetChanged();
    }

    public boolean isAddTile(int position) {
        // Never true in edit mode, since getCount then leaves the tile out.
        return !mEditMode && position == mRows.size();
    }

    @Override
    public int getCount() {
        return mRows.size() + (mEditMode ? 0 : 1);
    }

    @Override
    public ShelfItem getItem(int position) {
        return position < mRows.size() ? mRows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after moveRow an id follows the slot, not the row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The add tile is a BookImageView too, so one view type covers every cell.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView : new BookImageView(mContext);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A recycled cell may still be hidden, highlighted or shifted from its last row, so all
        // three are reset before binding.
        view.setVisibility(View.VISIBLE);
        view.setMergeTarget(false);
        view.setTranslationX(0);
        view.setTranslationY(0);
        ShelfItem row = getItem(position);
        // Only the add tile's position gives no row.
        if (row == null) {
            view.setAddTile();
            view.setEditMode(false, false);
            return view;
        }
        BookShelfManager manager = BookShelfManager.getInstance();
        if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
            List<BookShelfItem> books = manager.queryFolderBooks(row.name);
            view.setFolder(row.name, books);
            // A folder counts as checked only when it has books and every one of them is selected;
            // an empty folder stays unchecked.
            boolean all = !books.isEmpty();
            for (BookShelfItem b : books) {
                all &= manager.isSelected(b.mID);
            }
            view.setEditMode(mEditMode, all);
        } else {
            BookShelfItem book = manager.getShelfBook(row.id);
            if (book != null) {
                view.setBook(book);
                setChapterLabel(view, book);
                view.setEditMode(mEditMode, manager.isSelected(book.mID));
            } else {
                view.setEditMode(mEditMode, false);
                // A row whose book can't be found keeps its slot but shows nothing.
                view.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
