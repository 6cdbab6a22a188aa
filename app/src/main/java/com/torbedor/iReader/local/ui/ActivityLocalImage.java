/*
 * Shows one folder at a time through FileListAdapter, keeping the shown folder in mDir and the
 * highest folder the user may climb to in mRoot. Taps on folder rows descend through open, taps on
 * file rows not yet imported go to importBook, and the back key or the up button climb until mRoot
 * and then close the screen. Each successful import marks its row, counts it and sets RESULT_OK
 * for the caller.
 */
package com.torbedor.iReader.local.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.bookfile.FileListAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;

/**
 * The local import: walks the device's folders and lists the book files in them under the letter
 * of their names; a tap on a file puts the book first on the shelf. The A-Z button opens the
 * letter index, which jumps to a letter's files. Extra "BookPath": the folder to start in (empty:
 * the storage root).
 */
public class ActivityLocalImage extends ActivityBase {

    public static final String EXTRA_PATH = "BookPath";

    private FileListAdapter mAdapter;
    private ListView mList;
    private TextView mPathView;
    /**
     * The folder above which goUp will not climb: the storage root, or the start folder when the
     * extra gives one.
     */
    private File mRoot;
    private File mDir;
    private AlertDialog mIndexDialog;
    /**
     * Books added to the shelf during this visit; a failed insert is not counted.
     */
    private int mImported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_import);
        mList = findViewById(R.id.local_file_list);
        mPathView = findViewById(R.id.local_path);
        mAdapter = new FileListAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> onFileClick(mAdapter.getItem(position)));
        findViewById(R.id.local_index).setOnClickListener(v -> showLetterIndex());
        findViewById(R.id.local_up).setOnClickListener(v -> goUp());
        String start = getIntent().getStringExtra(EXTRA_PATH);
        mRoot = Environment.getExternalStorageDirectory();
        File dir = TextUtils.isEmpty(start) ? mRoot : new File(start);
        // With a start folder, it also becomes mRoot, so the user cannot climb above it: for a
        // start of /sdcard/Books, up from /sdcard/Books/a opens /sdcard/Books, and up again
        // finishes the screen.
        if (!TextUtils.isEmpty(start)) {
            mRoot = dir;
        }
        open(dir);
    }

    public FileListAdapter getFileAdapter() {
        return mAdapter;
    }

    public File getDirectory() {
        return mDir;
    }

    private void open(File dir) {
        mDir = dir;
        mPathView.setText(dir.getPath());
        mAdapter.load(dir);
        mList.setSelection(0);
    }

    private void goUp() {
        File parent = mDir.getParentFile();
        // Closes instead of climbing when the folder is mRoot or has no parent (the filesystem
        // root); the back key takes the same path, so it never leaves the screen before reaching
        // mRoot.
        if (parent != null && !mDir.equals(mRoot)) {
            open(parent);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goUp();
    }

    private void onFileClick(FileItem item) {
        // Null and letter label rows carry no file, so taps on them do nothing; an already
        // imported file also ignores taps, which keeps the same book from being inserted twice
        // from this screen.
        if (item == null || item.isLabel()) {
            return;
        }
        if (item.mIsDirectory) {
            open(new File(item.mFullPath));
        } else if (!item.mImported) {
            importBook(item);
        }
    }

    /** Puts the file on the shelf, first in order. */
    public boolean importBook(FileItem item) {
        BookItem book = new BookItem(item.mFullPath);
        book.mType = FileItem.getInitBookType(item.mFullPath);
        book.mClass = DBAdapter.SHELF_CLASS;
        book.mPinYin = SearchLocalBookUtil.getPinYin(book.mName);
        book.mPinYinAll = book.mPinYin;
        // insertBook returns -1 when the row is not stored; the item then stays unimported, so a
        // later tap tries again.
        if (DBAdapter.getInstance().insertBook(book) == -1) {
            return false;
        }
        item.mImported = true;
        mImported++;
        mAdapter.notifyDataSetChanged();
        APP.showToast(String.format(getString(R.string.local_import_done), book.mName));
        // RESULT_OK tells the opener that at least one book was added; it is set on every success
        // and never reset.
        setResult(RESULT_OK);
        return true;
    }

    public int getImportedCount() {
        return mImported;
    }

    /** The A-Z index: a tap on a letter that has files jumps to them. */
    public void showLetterIndex() {
        final LetterIndexAdapter letters = new LetterIndexAdapter(this);
        letters.setFileAdapter(mAdapter);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(letters);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int target = letters.findLabelPosition((String) letters.getItem(position));
            // findLabelPosition gives a negative position for a letter with no files; the dialog
            // then stays open.
            if (target >= 0) {
                mList.setSelection(target);
                mIndexDialog.dismiss();
            }
        });
        // Each call builds a new dialog and replaces mIndexDialog; the click handler reads the
        // field only when tapped, by which time it holds the dialog created here.
        mIndexDialog = new AlertDialog.Builder(this).setView(grid).create();
        mIndexDialog.show();
    }

    public AlertDialog getIndexDialog() {
        return mIndexDialog;
    }

    public ListView getListView() {
        return mList;
    }
}
