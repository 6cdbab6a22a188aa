/*
 * Fills a list view with the rows of one directory. load clears mItems and lists the directory,
 * skipping hidden entries. Folders are sorted by name ignoring case and placed under a single
 * label row. Book files are sorted by sortKey, and a label row is added each time their index
 * letter changes. Label rows are FileItems with mIsLabel set; the adapter gives them their own
 * view type and layout and makes them unclickable. Other rows show a state text chosen from the
 * item's directory and imported flags.
 */
package com.dj.qinxian.bookfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The rows of the local import: the folders of a directory under the label "文件夹", then its
 * book files grouped under the letter of their names (A to Z, then "#").
 */
public class FileListAdapter extends BaseAdapter {

    /** The extensions of the files the import offers: books, and the office documents (FileItem.TYPE_OFFICE). */
    private static final String[] BOOK_EXTENSIONS = {"txt", "epub", "doc", "docx", "wps", "xls", "xlsx", "ppt", "pptx"};
    public static final String FOLDER_LABEL = "文件夹";

    private final Context mContext;
    /**
     * The rows in display order, labels included, so a list position indexes it directly;
     * getFileItems returns this same list, not a copy.
     */
    private final ArrayList<FileItem> mItems = new ArrayList<>();

    public FileListAdapter(Context context) {
        mContext = context;
    }

    public ArrayList<FileItem> getFileItems() {
        return mItems;
    }

    /**
     * The match is on the suffix after a dot, lowercased with Locale.ROOT, so the device language
     * cannot change it: "Book.TXT" becomes "book.txt" and matches ".txt", while a file named just
     * "txt" does not match.
     */
    public static boolean isBookFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : BOOK_EXTENSIONS) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /** Lists the directory's folders and book files. */
    public void load(File dir) {
        mItems.clear();
        // A null directory, or one whose listing comes back null, leaves no rows, but the view is
        // still notified.
        File[] files = dir == null ? null : dir.listFiles();
        ArrayList<File> dirs = new ArrayList<>();
        ArrayList<FileItem> books = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                if (f.isHidden()) {
                    continue;
                }
                if (f.isDirectory()) {
                    dirs.add(f);
                } else if (isBookFile(f.getName())) {
                    FileItem item = new FileItem();
                    item.mFullPath = f.getPath();
                    item.mTitle = f.getName();
                    // A file counts as imported when the database already holds a book at this
                    // path; the lookup runs once per book file.
                    item.mImported = DBAdapter.getInstance().queryBook(f.getPath()) != null;
                    books.add(item);
                }
            }
        }
        Collections.sort(dirs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        // The folder label is added only when there is at least one folder.
        if (!dirs.isEmpty()) {
            mItems.add(label(FOLDER_LABEL));
            for (File d : dirs) {
                FileItem item = new FileItem();
                item.mFullPath = d.getPath();
                item.mTitle = d.getName();
                item.mIsDirectory = true;
                mItems.add(item);
            }
        }
        // Each sortKey starts with the book's letter, so books of one letter sit together;
        // starting from a null letter makes the first book always open a group.
        Collections.sort(books, (a, b) -> sortKey(a.mTitle).compareTo(sortKey(b.mTitle)));
        String letter = null;
        for (FileItem book : books) {
            String l = SearchLocalBookUtil.getIndexLetter(book.mTitle);
            if (!l.equals(letter)) {
                letter = l;
                mItems.add(label(l));
            }
            mItems.add(book);
        }
        notifyDataSetChanged();
    }

    /** Letters A to Z first, "#" last; within a letter by pinyin. */
    private static String sortKey(String name) {
        String letter = SearchLocalBookUtil.getIndexLetter(name);
        // "{" comes after 'A' to 'Z' in char order, so "#" books sort last: "abc.txt" keyed "A…"
        // sorts before "3x.txt" keyed "{…".
        return ("#".equals(letter) ? "{" : letter) + SearchLocalBookUtil.getPinYin(name);
    }

    private static FileItem label(String title) {
        FileItem item = new FileItem();
        item.mTitle = title;
        item.mIsLabel = true;
        return item;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FileItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let a recycled view come back only for a row of its own kind; otherwise a
        // label view could reach an item row, which looks up local_file_state.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isLabel() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Label rows ignore clicks.
        return !mItems.get(position).isLabel();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = mItems.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(item.isLabel() ? R.layout.local_file_label : R.layout.local_file_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.local_file_title)).setText(item.mTitle);
        if (!item.isLabel()) {
            TextView state = view.findViewById(R.id.local_file_state);
            // Folders show "open". Files show "imported" or "import". The state is disabled only
            // for imported rows, and folders never set mImported.
            state.setText(item.mIsDirectory ? R.string.local_file_open : item.mImported ? R.string.local_file_imported : R.string.local_file_import);
            state.setEnabled(!item.mImported);
        }
        return view;
    }
}
