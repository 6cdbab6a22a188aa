/*
 * Runs the shelf's edit mode over selection state that lives in BookShelfManager. Each action
 * reads or writes that selection, then updateSelection refreshes the header count, enables or
 * disables the bottom-bar buttons and redraws the shelf grid. Moving runs
 * ToolsShelfFragment$BookMoveTask on the thread pool with afterChange as its callback, while
 * deleting runs in place and then calls afterChange. close clears the selection, fades the header
 * and bar out through listener classes, and tells the shelf that edit mode has ended.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.shelf.ShelfHeaderView;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The shelf's edit mode, over the shelf page: a title bar with the count of chosen books, "select
 * all" and "done", and a bar at the bottom that moves the chosen books into a folder (or out onto
 * the shelf) or deletes them. Taps on the grid choose books (a folder: all its books).
 */
public class ToolsShelfFragment extends BaseFragment {

    /** Set while the move task runs; cleared to stop it between books. */
    volatile boolean isMovingBooks;
    boolean isHeaderAnimating;
    /** The bottom bar, and the layout that holds it. */
    View overlayView;
    ViewGroup overlayHolder;
    /** The layout that holds the edit title bar. */
    ViewGroup shelfHeaderContainer;
    private ShelfHeaderView mHeader;
    /**
     * Must be set before onCreateView: updateSelection there calls allBooks, which reads this
     * fragment's shelf adapter without a null check.
     */
    private BookShelfFragment mShelf;

    public void setShelf(BookShelfFragment shelf) {
        mShelf = shelf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.bookshelf_edit, container, false);
        shelfHeaderContainer = root.findViewById(R.id.bookshelf_edit_header_container);
        overlayHolder = root;
        overlayView = root.findViewById(R.id.bookshelf_edit_bar);
        mHeader = new ShelfHeaderView(inflater.getContext());
        shelfHeaderContainer.addView(mHeader);
        mHeader.setListeners(v -> selectAll(), v -> close());
        root.findViewById(R.id.Id_edit_move_folder).setOnClickListener(v -> showMoveDialog());
        root.findViewById(R.id.delete_view).setOnClickListener(v -> showDeleteDialog());
        // Sets the count and the enabled state of the buttons before the view first shows.
        updateSelection();
        return root;
    }

    private List<BookShelfItem> allBooks() {
        ArrayList<BookShelfItem> books = new ArrayList<>();
        BookShelfManager manager = BookShelfManager.getInstance();
        for (ShelfItem row : mShelf.getAdapter().getRows()) {
            // A folder row expands to all of its books; a row whose id has no shelf book is
            // skipped.
            if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
                books.addAll(manager.queryFolderBooks(row.name));
            } else if (manager.getShelfBook(row.id) != null) {
                books.add(manager.getShelfBook(row.id));
            }
        }
        return books;
    }

    /** Chooses a cell of the grid, or lets it go: a folder stands for all its books. */
    public void toggle(ShelfItem row) {
        BookShelfManager manager = BookShelfManager.getInstance();
        List<BookShelfItem> books = new ArrayList<>();
        if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
            books.addAll(manager.queryFolderBooks(row.name));
        } else if (manager.getShelfBook(row.id) != null) {
            books.add(manager.getShelfBook(row.id));
        }
        // 'all' is true only for a non-empty group in which every book is chosen, and the whole
        // group then flips. Example: a folder of 3 books with 2 chosen selects all 3, and a second
        // tap clears all 3. An empty folder changes nothing.
        boolean all = !books.isEmpty();
        for (BookShelfItem b : books) {
            all &= manager.isSelected(b.mID);
        }
        for (BookShelfItem b : books) {
            manager.setSelected(b, !all);
        }
        updateSelection();
    }

    public void selectAll() {
        BookShelfManager manager = BookShelfManager.getInstance();
        List<BookShelfItem> books = allBooks();
        // Compares counts only: when as many books are chosen as the shelf holds, the selection is
        // cleared; otherwise every book is chosen. Example: 3 of 5 chosen leads to all 5.
        boolean all = manager.getSelectedBooks().size() == books.size();
        manager.clearSelection();
        if (!all) {
            for (BookShelfItem b : books) {
                manager.setSelected(b, true);
            }
        }
        updateSelection();
    }

    void updateSelection() {
        int count = BookShelfManager.getInstance().getSelectedBooks().size();
        if (mHeader != null) {
            // The "all" mark needs at least one chosen book, so an empty shelf never shows as
            // fully chosen.
            mHeader.setSelected(count, count > 0 && count == allBooks().size());
        }
        if (overlayView != null) {
            overlayView.findViewById(R.id.Id_edit_move_folder).setEnabled(count > 0);
            overlayView.findViewById(R.id.delete_view).setEnabled(count > 0);
        }
        if (mShelf != null) {
            // Makes the grid redraw each cell's chosen state.
            mShelf.getAdapter().notifyDataSetChanged();
        }
    }

    /** Leaves edit mode: the bars fade out and go. */
    public void close() {
        // Clearing the flag stops a running move between books.
        isMovingBooks = false;
        BookShelfManager.getInstance().clearSelection();
        if (mHeader != null) {
            Animation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(200);
            fade.setAnimationListener(new ToolsShelfFragment$ViewAnimListener(this, false, mHeader));
            mHeader.startAnimation(fade);
        }
        if (overlayView != null) {
            Animation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(200);
            fade.setAnimationListener(new ToolsShelfFragment$AnimListener(this, false));
            overlayView.startAnimation(fade);
        }
        if (mShelf != null) {
            mShelf.onEditModeClosed();
        }
    }

    void removeShelfHeader(ShelfHeaderView header) {
        if (shelfHeaderContainer != null) {
            shelfHeaderContainer.removeView(header);
        }
        // mHeader is dropped only when the removed header is the current one.
        if (header == mHeader) {
            mHeader = null;
        }
    }

    @Override
    public boolean onBackPress() {
        close();
        return true;
    }

    void dissmissLoad() {
        // Hiding is posted to the handler, so the call also works from the move task's thread.
        getHandler().post(this::hideProgressDialog);
    }

    /** The chosen books go into a folder, a new one, or out of their folders onto the shelf. */
    public void showMoveDialog() {
        // The list runs: the all-shelf label first, then the folders, then "new folder" last.
        // Example: with folders A and B it is [all, A, B, new]; index 3 asks for a name, and any
        // other index, the all-shelf label included, moves to that string.
        final LinkedList<String> names = DBAdapter.getInstance().queryAllClassfy();
        names.addFirst(APP.getString(R.string.bksh_all_class));
        names.add(APP.getString(R.string.bksh_new_folder));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bksh_move_to)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    if (which == names.size() - 1) {
                        askFolderName();
                    } else {
                        moveTo(names.get(which));
                    }
                })
                .show();
    }

    private void askFolderName() {
        final EditText name = new EditText(getActivity());
        // Prefilled with a suggested name from newFolderName.
        name.setText(BookShelfManager.getInstance().newFolderName(APP.getString(R.string.bksh_new_folder)));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bksh_new_folder)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String folder = name.getText().toString().trim();
                    // An empty name, or one DBAdapter.isFolderTypeBookShelf accepts, only shows a
                    // toast; nothing is moved.
                    if (folder.isEmpty() || DBAdapter.isFolderTypeBookShelf(folder)) {
                        APP.showToast(R.string.bksh_folder_name_invalid);
                    } else {
                        moveTo(folder);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Moves the chosen books on a worker thread; the shelf shows the result when it is done. */
    public void moveTo(String className) {
        // With nothing chosen, no progress dialog opens.
        if (BookShelfManager.getInstance().getSelectedBooks().isEmpty()) {
            return;
        }
        showProgressDialog(APP.getString(R.string.bksh_dialog_processing));
        BookImageView view = new BookImageView(getActivity());
        ThreadPoolManager.execute2(new ToolsShelfFragment$BookMoveTask(this, className, view, this::afterChange));
    }

    private void afterChange() {
        // Runs after both moving and deleting: it clears the selection, refreshes the shelf, then
        // updates the bars and the grid.
        BookShelfManager.getInstance().clearSelection();
        if (mShelf != null) {
            mShelf.refresh();
        }
        updateSelection();
    }

    public void showDeleteDialog() {
        // The same count fills the format string in the confirmation message.
        final int count = BookShelfManager.getInstance().getSelectedBooks().size();
        if (count == 0) {
            return;
        }
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_delete_dialog, null);
        ((TextView) content.findViewById(R.id.bookshelf_delete_msg)).setText(String.format(APP.getString(R.string.bksh_delete_msg), count));
        final CheckBox files = content.findViewById(R.id.bookshelf_delete_files);
        new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(R.string.bksh_delete, (dialog, which) -> delete(files.isChecked()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Deletes the chosen books; with deleteFiles their files too. */
    public void delete(boolean deleteFiles) {
        BookShelfManager manager = BookShelfManager.getInstance();
        // A copied list of the chosen books is passed in; afterChange then clears the selection.
        manager.deleteBooks(new ArrayList<>(manager.getSelectedBooks().values()), deleteFiles);
        afterChange();
    }
}
