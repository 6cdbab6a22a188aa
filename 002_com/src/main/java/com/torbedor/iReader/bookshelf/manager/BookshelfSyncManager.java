/*
 * Keeps an in-memory bookshelf model and restores it from a cloud backup. The model is a list of
 * ShelfBean entries, each a single book or a named folder whose books sit in a separate folder
 * map, and it is rebuilt from ShelfDataHelper only when a dirty flag is set. A second entry list,
 * filled from DramaDataHelper, lives alongside it; the boolean passed to countBooks, getBean,
 * getCount and reloadData chooses between the two. A restore downloads a gzipped payload, parses
 * it into ShelfBeans, merges it with the local shelf as chosen in a dialog, then reloads. Popups
 * requested while the restore dialog is open are held and shown when it closes.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dj.qinxian.R;
import com.dj.qinxian.shelfpopup.BasePopup;
import com.torbedor.app.shortplay.bottomBar.history.ShelfParentManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfSyncManager extends ShelfParentManager {

    /**
     * Static switch returned by isAutoSyncEnabled; nothing in this class changes it.
     */
    public static boolean autoSyncEnabled = true;

    /**
     * Double-checked lazy creation; the second null check inside the lock stops two threads that
     * both saw null from building two instances, and the volatile field makes the finished object
     * visible to other threads.
     */
    public static BookshelfSyncManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfSyncManager.class) {
                if (instance == null) {
                    instance = new BookshelfSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * The serialize = false flag keeps localOnly out of any JSON that fastjson writes for this
     * record.
     */
    public static class CloudRecord {
        public String payload;
        public String recordId;
        @JSONField(serialize = false)
        public boolean localOnly;
    }

    /**
     * One shelf slot. item.type decides whether book (TYPE_BOOK) or the folder named item.name
     * (TYPE_FOLDER) is meaningful. For local folders the books live in folderBooks; the folder
     * field is filled only for upload and by the cloud JSON parse. The JSON names fix the keys
     * used in the cloud payload.
     */
    public static class ShelfBean {
        @JSONField(name = "book")
        public BookShelfItem book;
        @JSONField(name = "item")
        public ShelfItem item;
        @JSONField(name = "folder")
        public ArrayList<BookShelfItem> folder;

        @Override
        public String toString() {
            return "ShelfBean{" +
                    "bookHolder=" + book +
                    '}';
        }
    }

    private static volatile BookshelfSyncManager instance;

    private static final String SYNC_URL_SUFFIX = "&enableSync=1";

    private static final int SYNC_REQUEST_CODE = 20711;
    /**
     * Source codes for restoreFromCloud and mergeShelfList: STATE_LOCAL makes the merge return the
     * restored list untouched, STATE_NONE makes it fold local entries in.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOCAL = 1;
    /**
     * Compared against ShelfItem.type; types other than these two (5 and 6 below) fall through
     * most switches.
     */
    private static final int TYPE_FOLDER = 2;
    private static final int TYPE_BOOK = 1;
    /**
     * Books with this id have no server id, so they are left out of upload and are never matched
     * during a merge.
     */
    private static final int NO_BOOK_ID = 0;

    public static final String SHOW_SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";
    public static final String SHOW_SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";
    public static final String AUTO_SYNC_BOOK_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";

    /**
     * listLock guards loadShelfData and reloadFolderBooks; folderLock guards only the drama reload
     * in reloadData.
     */
    private Object listLock = new Object();
    private Object folderLock = new Object();

    /**
     * Starts true so the first reloadData(false) queries the drama list.
     */
    private volatile boolean dramaDataChanged = true;

    /**
     * dataChanged starts true so the first reloadData(true) loads the shelf; dataLoaded is false
     * while loadShelfData runs and true once it finishes.
     */
    private volatile boolean dataChanged = true;
    private volatile boolean dataLoaded;
    private boolean syncPending;
    /**
     * While true, every event from the restore request is ignored; reloadShelf clears it.
     */
    private volatile boolean reloadPending;
    /**
     * Set while a restore dialog is open; deferIfRestoring then parks popups in pendingDialog, and
     * the dialog listener shows the parked one and clears it.
     */
    private boolean restoreDialogShowing;
    private BasePopup pendingDialog;

    private ShelfDataHelper helper = new ShelfDataHelper();

    /**
     * shelfList holds top-level entries, folderBooks maps folder name to its books, and allBooks
     * is both flattened; loadShelfData replaces all three together, so an old reference a caller
     * holds is not updated.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> shelfList;
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfItem>> folderBooks;
    private CopyOnWriteArrayList<BookShelfItem> allBooks;

    private volatile CopyOnWriteArrayList<ShelfBean> shelfItems;

    private BookshelfSyncManager() {}

    public void init() {

    }

    /**
     * With shelfAdapter true the shelf reloads and price reminders refresh only if dataChanged is
     * set; with false the drama list is requeried only if dramaDataChanged is set. A call with
     * nothing dirty does no work.
     */
    public void reloadData(boolean shelfAdapter) {
        if (shelfAdapter) {
            if (dataChanged) {
                loadShelfData();
                PriceRemindManager.getInstance().refreshRemindState();
            }
        } else if (dramaDataChanged) {
            synchronized (folderLock) {
                shelfItems = DramaDataHelper.INSTANCE.queryAll();
                dramaDataChanged = false;
            }
        }
    }

    /**
     * Reloads only when markDataChanged was called since the last load; it never forces a reload.
     */
    public void notifyDataSetChanged() {
        reloadData(true);
    }

    public void onDramaDataChanged() {
        dramaDataChanged = true;
    }

    /**
     * Counts books, not slots: a folder adds the number of books it holds (see countShelfItems).
     */
    public int countBooks(boolean showShelfList) {
        if (showShelfList) {
            return countShelfItems(shelfList);
        } else {
            return countShelfItems(shelfItems);
        }
    }

    /**
     * Bounds-checked; any position outside the chosen list, or a list not yet loaded, gives null.
     */
    @Override
    public ShelfBean getBean(int position, boolean showShelfList) {
        if (showShelfList) {
            if (shelfList == null || position < 0 || position >= shelfList.size()) {
                return null;
            }
            return shelfList.get(position);
        } else {
            if (shelfItems == null || shelfItems.isEmpty() || position < 0 || position >= shelfItems.size()) {
                return null;
            }
            return shelfItems.get(position);
        }
    }

    @Override
    public int getCount(boolean showShelfList) {
        if (showShelfList) {
            return shelfList != null ? shelfList.size() : 0;
        } else {
            return shelfItems != null ? shelfItems.size() : 0;
        }
    }

    /**
     * The next notifyDataSetChanged or reloadData(true) will rebuild the shelf from the helper.
     */
    public void markDataChanged() {
        dataChanged = true;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isDramaDataChanged() {
        return dramaDataChanged;
    }

    public ShelfBean getShelfItem(int position) {
        if (shelfList == null || position < 0 || position >= shelfList.size()) {
            return null;
        }
        return shelfList.get(position);
    }

    /**
     * Creates an empty list when nothing has loaded yet, so callers never get null.
     */
    public CopyOnWriteArrayList<BookShelfItem> getAllBooks() {
        if (allBooks == null) {
            allBooks = new CopyOnWriteArrayList<>();
        }
        return allBooks;
    }

    /**
     * Keyed by folder name (ShelfItem.name); null when the map is not loaded or the folder is
     * unknown.
     */
    public CopyOnWriteArrayList<BookShelfItem> getFolderBooks(String folderId) {
        return folderBooks == null ? null : folderBooks.get(folderId);
    }

    /**
     * Always returns a fresh query result, but caches it only when the folder map already exists.
     */
    public CopyOnWriteArrayList<BookShelfItem> reloadFolderBooks(String folderName) {
        synchronized (listLock) {
            CopyOnWriteArrayList<BookShelfItem> books = helper.queryFolderBooks(folderName);
            if (folderBooks != null) {
                folderBooks.put(folderName, books);
            }
            return books;
        }
    }

    public int getShelfSize() {
        return shelfList == null ? 0 : shelfList.size();
    }

    /**
     * True means the caller may show its popup now. Otherwise the popup replaces any one already
     * parked and is shown when the restore dialog closes.
     */
    public boolean deferIfRestoring(BasePopup popup) {
        if (!restoreDialogShowing) {
            return true;
        }
        pendingDialog = popup;
        return false;
    }

    /**
     * Reads books through helper.loadAllBooks, not the cached allBooks field. Each book's flag
     * becomes true only when its id matches and playing is true; with playing false every flag is
     * cleared.
     */
    public void setVoicePlaying(int bookId, boolean playing) {
        CopyOnWriteArrayList<BookShelfItem> allBooks = helper.loadAllBooks();
        if (allBooks == null) {
            return;
        }
        for (int i = 0; i < allBooks.size(); i++) {
            BookShelfItem item = allBooks.get(i);
            item.mIsPlayingVoice = bookId == item.mBookId && playing;
        }
    }

    /**
     * Both entry points only delete the cloud cache directory.
     */
    public void refreshCloudCache() {
        clearCloudCache();
    }

    public void onLaunch(LauncherByType type) {
        clearCloudCache();
    }

    /**
     * While set, a successful restore posts MSG_SHELF_RESTORED to the shelf fragment.
     */
    public void markSyncPending() {
        syncPending = true;
    }

    public void clearSyncPending() {
        syncPending = false;
    }

    /**
     * Id 0 counts as "no book". The shelf is refreshed first if dirty, then top-level books and
     * the books of each folder are searched in shelf order; the first match wins and entries of
     * other types are skipped.
     */
    public BookShelfItem getShelfItemByBookId(int bookId) {
        if (bookId == 0) {
            return null;
        }
        notifyDataSetChanged();
        int count = getShelfSize();
        for (int i = 0; i < count; i++) {
            ShelfBean bean = getShelfItem(i);
            if (bean == null) {
                continue;
            }
            ShelfItem item = bean.item;
            if (item == null) {
                continue;
            }
            switch (item.type) {
                case TYPE_BOOK:
                    if (bean.book.mBookId == bookId) {
                        return bean.book;
                    }
                    break;
                case TYPE_FOLDER:
                    CopyOnWriteArrayList<BookShelfItem> folderBooks = getInstance().getFolderBooks(item.name);
                    if (folderBooks != null) {
                        for (BookShelfItem book : folderBooks) {
                            if (book.mBookId == bookId) {
                                return book;
                            }
                        }
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Refreshes if dirty, then gathers ids of books with a positive id, getOverStatus() false and
     * type 24, from top-level entries and from inside folders, in shelf order.
     */
    public List<Integer> getUnfinishedBookIds() {
        notifyDataSetChanged();
        int count = getShelfSize();
        List<Integer> bookIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ShelfBean bean = getShelfItem(i);
            if (bean == null) {
                continue;
            }
            ShelfItem item = null;
            item = bean.item;
            if (item == null) {
                continue;
            }
            switch (item.type) {
                case TYPE_BOOK:
                    if (bean.book.mBookId > 0
                            && !bean.book.getOverStatus()
                            && bean.book.getType() == 24) {
                        bookIds.add(bean.book.mBookId);
                    }
                    break;
                case TYPE_FOLDER:
                    CopyOnWriteArrayList<BookShelfItem> folderBooks = getInstance().getFolderBooks(item.name);
                    if (folderBooks != null) {
                        for (BookShelfItem book : folderBooks) {
                            if (book.mBookId > 0
                                    && !book.getOverStatus()
                                    && book.mBookType == 24) {
                                bookIds.add(book.mBookId);
                            }
                        }
                    }
                    break;
            }
        }
        return bookIds;
    }

    public void clearCloudCache() {
        FILE.delete(PATH.getCloudCachePath());
    }

    /**
     * Reads straight from the database, independent of the cached shelf lists.
     */
    public List<Integer> queryShelfBookIds() {
        return DBAdapter.getInstance().queryALLShelfBookId();
    }

    /**
     * Uses the cached shelfList without refreshing; it takes top-level entries only, so books
     * inside folders are not listed, and an id of 0 is kept.
     */
    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        if (Util.isEmpty(shelfList)) {
            return ids;
        }
        for (ShelfBean bean : shelfList) {
            BookShelfItem book = bean.book;
            if (book != null) {
                ids.add(book.mBookId);
            }
        }
        return ids;
    }

    public int getShelfItemCount() {
        return countBooks(true);
    }

    /**
     * Clearing reloadPending lets restore events be handled again; a reload happens only when the
     * shelf is still empty.
     */
    public void reloadShelf(boolean clearSelection) {
        reloadPending = false;
        if (shelfList == null || shelfList.size() == 0) {
            loadShelfData();
        }
    }

    /**
     * Order matters: shelfList and folderBooks must be assigned before collectAllBooks, which
     * reads both. The helper's quantity figures are sent as profile properties only on the first
     * load of this instance, because cloudUploaded then stays true.
     */
    private void loadShelfData() {
        synchronized (listLock) {
            dataLoaded = false;
            helper.prepare();
            shelfList = helper.loadShelfList();
            folderBooks = helper.loadFolderMap();
            allBooks = collectAllBooks();
            if (!cloudUploaded) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("bookstore_complete_quantity", helper.getCompleteQuantity());
                    object.put("bookstore_uncomplete_quantity", helper.getUncompleteQuantity());
                    object.put("bookstore_total_quantity", helper.getTotalQuantity());
                    object.put("bookstore_reading_over_quantity", helper.chapterEndShown());
                    SensorsDataHelper.profileSet2(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cloudUploaded = true;
            }
            dataChanged = false;
            dataLoaded = true;
        }
    }

    /**
     * Flattens the shelf in order: a folder contributes its books from folderBooks, and any other
     * entry contributes its book when the book has a name.
     */
    private CopyOnWriteArrayList<BookShelfItem> collectAllBooks() {
        CopyOnWriteArrayList<BookShelfItem> all = new CopyOnWriteArrayList<>();
        if (shelfList == null || shelfList.isEmpty()) {
            return all;
        }
        for (ShelfBean bean : shelfList) {
            if (bean == null || bean.item == null) {
                continue;
            }
            if (bean.item.type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> folder = getFolderBooks(bean.item.name);
                if (folder != null) {
                    for (int i = 0; i < folder.size(); i++) {
                        all.add(folder.get(i));
                    }
                }
            } else if (bean.book.getName() != null) {
                all.add(bean.book);
            }
        }
        return all;
    }
    public static boolean isFolderBean(ShelfBean bean) {
        return bean != null && bean.item != null && bean.item.type == TYPE_FOLDER;
    }
    /**
     * Example: entries [book, folder holding 3 books, type 5, type 6] give 1 + 3 + 0 + 0 = 4; any
     * other unknown type counts as 1.
     */
    private int countShelfItems(CopyOnWriteArrayList<ShelfBean> items) {
        int count = 0;
        if (items == null) {
            return 0;
        }
        for (ShelfBean bean : items) {
            if (bean == null || bean.item == null) {
                continue;
            }
            switch (bean.item.type) {
                case TYPE_BOOK:
                    count++;
                    break;
                // item types 5 and 6 are not counted as books
                case 5:
                case 6:
                    break;
                case TYPE_FOLDER:
                    CopyOnWriteArrayList<BookShelfItem> folder = getFolderBooks(bean.item.name);
                    if (folder != null) {
                        count += folder.size();
                    }
                    break;
                default:
                    count++;
                    break;
            }
        }
        return count;
    }

    // Puts local entries in place of matching books of the restored list and appends the remaining local entries.
    private List<ShelfBean> mergeShelfList(List<ShelfBean> incoming, int source) {
        // With STATE_LOCAL no local entry is folded in.
        if (source == STATE_LOCAL) {
            return incoming;
        }
        // With nothing restored, or no local shelf loaded, the local list itself is returned.
        if (incoming == null || incoming.size() == 0 || shelfList == null) {
            return shelfList;
        }
        // First pass, walking backwards so removals keep earlier indices valid, drops books of
        // type above 27 from restored folders and from the top level, and removes restored folders
        // left empty. Each surviving restored folder is recorded by name in excluded, pointing at
        // the same list object as its bean's folder field.
        HashMap<String, ArrayList<BookShelfItem>> excluded = new HashMap<>();
        for (int i = incoming.size() - 1; i >= 0; i--) {
            ShelfBean bean = incoming.get(i);
            if (bean.item.type == TYPE_FOLDER) {
                ArrayList<BookShelfItem> folder = bean.folder;
                for (int j = folder.size() - 1; j >= 0; j--) {
                    if (folder.get(j).mBookType > 27) {
                        folder.remove(j);
                    }
                }
                if (folder.size() > 0) {
                    excluded.put(bean.item.name, folder);
                } else {
                    incoming.remove(i);
                }
            } else {
                if (bean.book.getType() > 27) {
                    incoming.remove(i);
                }
            }
        }
        // Indexes local books by id: top-level books except NO_BOOK_ID, and folder books with a
        // positive id together with the name of their folder.
        SparseArray<ShelfBean> cloudBooks = new SparseArray<>(shelfList.size());
        SparseArray<GroupedBook> cloudFolderBooks = new SparseArray<>(folderBooks.size() * 2);
        for (ShelfBean bean : shelfList) {
            if (bean.item.type == TYPE_BOOK && bean.book.mBookId != NO_BOOK_ID) {
                cloudBooks.put(bean.book.mBookId, bean);
            }
        }
        for (String folderName : folderBooks.keySet()) {
            for (BookShelfItem item : folderBooks.get(folderName)) {
                if (item.mBookId > 0) {
                    GroupedBook holder = new GroupedBook();
                    holder.folderId = folderName;
                    holder.book = item;
                    cloudFolderBooks.put(item.mBookId, holder);
                }
            }
        }
        // Second pass: each restored book whose id matches a local book is swapped for the local
        // object, and that object is removed from its local container so the third pass does not
        // append it again. The walk stops early once no local books are left to match.
        int pos = 0;
        while (pos < incoming.size() && (cloudBooks.size() > 0 || cloudFolderBooks.size() > 0)) {
            ShelfBean bean = incoming.get(pos);
            if (bean.item.type == TYPE_FOLDER) {
                ArrayList<BookShelfItem> folder = incoming.get(pos).folder;
                for (int j = 0; j < folder.size(); j++) {
                    BookShelfItem item = folder.get(j);
                    int idx = cloudBooks.indexOfKey(item.mBookId);
                    if (idx >= 0) {
                        ShelfBean matched = cloudBooks.valueAt(idx);
                        cloudBooks.remove(item.mBookId);
                        shelfList.remove(matched);
                        // Inserting at j and removing j + 1 swaps the element at j in place.
                        folder.add(j, matched.book);
                        folder.remove(j + 1);
                    } else {
                        idx = cloudFolderBooks.indexOfKey(item.mBookId);
                        if (idx >= 0) {
                            GroupedBook matched = cloudFolderBooks.valueAt(idx);
                            cloudFolderBooks.remove(item.mBookId);
                            folderBooks.get(matched.folderId).remove(matched.book);
                            folder.add(j, matched.book);
                            folder.remove(j + 1);
                        }
                    }
                }
            } else {
                int idx = cloudBooks.indexOfKey(bean.book.mBookId);
                if (idx >= 0) {
                    ShelfBean matched = cloudBooks.valueAt(idx);
                    cloudBooks.remove(bean.book.mBookId);
                    shelfList.remove(matched);
                    incoming.add(pos, matched);
                    incoming.remove(pos + 1);
                } else {
                    idx = cloudFolderBooks.indexOfKey(bean.book.mBookId);
                    if (idx >= 0) {
                        GroupedBook matched = cloudFolderBooks.valueAt(idx);
                        cloudFolderBooks.remove(bean.book.mBookId);
                        folderBooks.get(matched.folderId).remove(matched.book);
                        // A local folder book matched by a restored top-level book gets a fresh
                        // TYPE_BOOK bean, because the local copy has no ShelfBean of its own.
                        ShelfBean newBean = new ShelfBean();
                        newBean.book = matched.book;
                        newBean.item = new ShelfItem();
                        newBean.item.type = TYPE_BOOK;
                        incoming.add(pos, newBean);
                        incoming.remove(pos + 1);
                    }
                }
            }
            pos++;
        }
        // Third pass appends what is left locally. Books go to the end; a folder's remaining books
        // join the restored folder of the same name through excluded, otherwise the folder is
        // appended when non-empty. Example: restored folder A [1, 2] and local A [2, 3] give A [1,
        // 2, 3]. Local entries of any other type are not carried over.
        for (int i = 0; i < shelfList.size(); i++) {
            ShelfBean bean = shelfList.get(i);
            switch (bean.item.type) {
                case TYPE_BOOK:
                    incoming.add(bean);
                    break;
                case TYPE_FOLDER:
                    bean.folder = copyToArrayList(folderBooks.get(bean.item.name));
                    if (excluded.containsKey(bean.item.name)) {
                        excluded.get(bean.item.name).addAll(bean.folder);
                    } else if (bean.folder.size() > 0) {
                        incoming.add(bean);
                    }
                    break;
            }
        }
        return incoming;
    }

    /**
     * Pairs a local folder book with its folder name so the merge can remove it from the right
     * list.
     */
    private static class GroupedBook {
        public BookShelfItem book;
        public String folderId;
    }

    private boolean cloudUploaded = false;

    /**
     * Needs a loaded shelf. Books without a server id are dropped and folders left with no books
     * are skipped; the filtered list is written into the shared bean's folder field. Returns null
     * when nothing qualifies, otherwise fastjson output passed through Util.encrypt.
     */
    public String buildUploadPayload() {
        ArrayList<ShelfBean> shelfItems = new ArrayList<>();
        for (int i = 0; i < shelfList.size(); i++) {
            ShelfBean srcItem = shelfList.get(i);
            if (srcItem.item.type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> list = folderBooks.get(srcItem.item.name);
                if (list != null) {
                    ArrayList<BookShelfItem> books = new ArrayList<>();
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).mBookId != NO_BOOK_ID) {
                            books.add(list.get(j));
                        }
                    }
                    if (books.size() > 0) {
                        srcItem.folder = books;
                        shelfItems.add(srcItem);
                    }
                }
            } else {
                if (srcItem.book.mBookId != NO_BOOK_ID) {
                    shelfItems.add(srcItem);
                }
            }
        }

        if (shelfItems.size() == 0) {
            return null;
        }
        String text = JSON.toJSONString(shelfItems);
        return Util.encrypt(text);
    }

    /**
     * A null source yields an empty list so the merge can call size() on it; the copy holds the
     * same book objects.
     */
    private ArrayList<BookShelfItem> copyToArrayList(CopyOnWriteArrayList<BookShelfItem> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        ArrayList<BookShelfItem> dest = new ArrayList<>();
        for (BookShelfItem item : source) {
            dest.add(item);
        }
        return dest;
    }

    private HttpChannel restoreChannel;

    /**
     * Logs a begin event, shows a toast and fetches the URL as bytes. Only the error and
     * finished-bytes events are handled. Any exception in the decode, parse and merge chain shows
     * the failure toast and leaves the shelf as it was.
     */
    private void restoreFromCloud(String url, int source, boolean syncMode, boolean isSyncBookshelf) {
        ArrayMap<String, String> restoreMap = new ArrayMap<>();
        restoreMap.put("page_type", "recovery");
        restoreMap.put("cli_res_type", "recovery");
        restoreMap.put("status", "begin");
        BEvent.clickEvent(restoreMap, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);
        restoreChannel = new HttpChannel();
        restoreChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                // A pending reload makes this listener drop every event, so the request's result
                // is discarded.
                if (reloadPending) {
                    return;
                }
                int errorMsgRes = isSyncBookshelf ? R.string.bookshelf_sync_restore_bookshelf_fail : R.string.bookshelf_sync_restore_fail;
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        APP.showToast(isSyncBookshelf ? errorMsgRes : R.string.bookshelf_sync_restore_fail);
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_BYTES:
                        try {
                            byte[] buffer = (byte[]) data;
                            byte[] gunzipData = Zip.unGZip(buffer);
                            String text = new String(gunzipData, "UTF-8");
                            text = Util.encrypt(text);
                            List<ShelfBean> restoreList = JSON.parseArray(text, ShelfBean.class);
                            // The merged list reaches the shelf only through
                            // helper.hasPendingPage; loadShelfData then rebuilds every cached list
                            // from the helper.
                            restoreList = mergeShelfList(restoreList, source);
                            helper.hasPendingPage(restoreList);
                            loadShelfData();

                            APP.hideProgressDialog();
                            APP.showToast(isSyncBookshelf ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success);
                            if (syncPending) {
                                APP.sendEmptyMessage(BookShelfFragment.MSG_SHELF_RESTORED);
                            }

                            ArrayMap<String, String> restoreMap = new ArrayMap<>();
                            restoreMap.put("page_type", "recovery");
                            restoreMap.put("cli_res_type", "recovery");
                            restoreMap.put("status", "finish");
                            BEvent.clickEvent(restoreMap, true, null);

                            // reloadShelf here reloads only if the shelf is still empty after the
                            // restore.
                            if (syncMode) {
                                reloadShelf(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            APP.showToast(!isSyncBookshelf ? R.string.bookshelf_sync_restore_fail : errorMsgRes);
                        }
                        break;
                }
            }
        });
        restoreChannel.getUrlByteArray(url);
    }

    /**
     * The local shelf is loaded first if empty. An empty shelf with isSyncBookshelf shows a
     * restore-or-cancel dialog; an empty shelf otherwise restores at once with no dialog. A
     * non-empty shelf shows a dialog where event 11 merges (STATE_NONE), 13 restores with
     * STATE_LOCAL and 12 cancels; when no restore starts and syncMode is set, the shelf is
     * reloaded. The cloud cache is deleted right after the dialog is shown, before any choice is
     * made.
     */
    public void showRestoreDialog(String message, final String url, final boolean syncMode, final boolean isSyncBookshelf) {
        if (shelfList == null || shelfList.size() == 0) {
            loadShelfData();
        }
        String title = APP.getString(R.string.bookshelf_sync_restore_tip_title);
        if (shelfList == null || shelfList.size() == 0) {
            if (isSyncBookshelf) {
                restoreDialogShowing = true;
                GlobalFieldRely.isShowShelfSync = true;
                APP.showDialog(title, message, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object eventData) {
                        boolean restore = false;
                        ArrayMap<String, String> dialogMap = new ArrayMap<>();
                        if (eventType == 11) {
                            // Passes 1, the same value as STATE_LOCAL; the local shelf is empty,
                            // so there is nothing to merge.
                            restoreFromCloud(url, 1, syncMode, isSyncBookshelf);
                            restore = true;
                            dialogMap.put("cli_res_type", "recovery");
                        } else if (eventType == 12) {
                            dialogMap.put("cli_res_type", "cancel");
                        }
                        if (!restore && syncMode) {
                            reloadShelf(true);
                        }
                        dialogMap.put("page_type", isSyncBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                        dialogMap.put("page_name", isSyncBookshelf ? "书架" : "书籍备份设置页面");
                        dialogMap.put("block_type", "window");
                        dialogMap.put("block_name", "同步书籍备份弹窗2");
                        BEvent.clickEvent(dialogMap, true, null);

                        restoreDialogShowing = false;
                        GlobalFieldRely.isShowShelfSync = false;
                        if (pendingDialog != null) {
                            pendingDialog.show();
                            pendingDialog = null;
                        }
                    }
                }, null);
                // The exposure event is logged once when the dialog opens; the click event is
                // logged in the listener when it closes.
                ArrayMap<String, String> dialogMap = new ArrayMap<>();
                dialogMap.put("page_type", isSyncBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                dialogMap.put("page_name", isSyncBookshelf ? "书架" : "书籍备份设置页面");
                dialogMap.put("cli_res_type", "expose");
                dialogMap.put("block_type", "window");
                dialogMap.put("block_name", "同步书籍备份弹窗2");
                BEvent.showEvent(dialogMap, true, null);
            } else {
                restoreFromCloud(url, STATE_LOCAL, syncMode, isSyncBookshelf);
            }
        } else {
            restoreDialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(title, message, R.array.cloud_restore, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object eventData) {
                    boolean restore = false;
                    ArrayMap<String, String> dialogMap = new ArrayMap<String, String>();
                    if (eventType == 11) {
                        restoreFromCloud(url, STATE_NONE, syncMode, isSyncBookshelf);
                        restore = true;
                        dialogMap.put("cli_res_type", "hold");
                    } else if (eventType == 13) {
                        restoreFromCloud(url, STATE_LOCAL, syncMode, isSyncBookshelf);
                        restore = true;
                        dialogMap.put("cli_res_type", "empty");
                    } else if (eventType == 12) {
                        dialogMap.put("cli_res_type", "cancel");
                    }
                    if (!restore && syncMode) {
                        reloadShelf(true);
                    }
                    dialogMap.put("page_type", isSyncBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                    dialogMap.put("page_name", isSyncBookshelf ? "书架" : "书籍备份设置页面");
                    dialogMap.put("block_type", "window");
                    dialogMap.put("block_name", "同步书籍备份弹窗1");
                    BEvent.clickEvent(dialogMap, true, null);
                    restoreDialogShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (pendingDialog != null) {
                        pendingDialog.show();
                        pendingDialog = null;
                    }
                }
            }, null);
            ArrayMap<String, String> exposeMap = new ArrayMap<>();
            exposeMap.put("page_type", isSyncBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            exposeMap.put("page_name", isSyncBookshelf ? "书架" : "书籍备份设置页面");
            exposeMap.put("cli_res_type", "expose");
            exposeMap.put("block_type", "window");
            exposeMap.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(exposeMap, true, null);
        }
        clearCloudCache();
    }

    /**
     * Builds the cover address from the entity type. Example: type 26, id 100 gives
     * URL_VOICE_COVER + "100&type=2&p5=" + the LCD type. Under the default branch an id of 0 gives
     * an empty string, which also skips the p5 suffix.
     */
    public static String getCoverUrl(int EntityType, long entityId) {
        String coverUrl = "";
        switch (EntityType) {
            case 26:
                coverUrl = URL.URL_VOICE_COVER + entityId + "&type=2";
                break;
            case 27:
                coverUrl = URL.URL_VOICE_COVER + entityId + "&type=1";
                break;
            case 31:
                coverUrl = URL.URL_SHORTPLAY_COVER + entityId + "&p29=" + Device.getAppId() + "&p2=" + Device.CUSTOMER_ID;
                LOG.D("devuser", "ShelfDataManager = url = " + coverUrl);
                break;
            default:
                if (entityId == 0) {
                    coverUrl = "";
                } else {
                    coverUrl = URL.URL_COVER_DOWNLOAD + entityId;
                }
                break;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl += "&p5=" + DeviceInfor.getLCDType();
        }
        return coverUrl;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    /**
     * Returns file names that match no top-level book id written as a decimal string. Example:
     * files "12" and "abc" with book 12 on the shelf give ["abc"]. Books inside folders are not
     * checked. A null or empty array gives null; when the shelf is not loaded every name is kept.
     */
    public List<String> collectUnshelvedFileNames(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "书架的书=" + shelfList);
        }
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String path = file.getName();
            if (!TextUtils.isEmpty(path) && shelfList != null) {
                for (ShelfBean holder : shelfList) {
                    if (holder == null || holder.book == null) {
                        continue;
                    }
                    boolean isOnShelf = TextUtils.equals("" + holder.book.mBookId, path);
                    if (isOnShelf) {
                        path = "";
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(path)) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Same test as getUnfinishedBookIds, but it stops at the first match instead of gathering ids.
     */
    public boolean hasUnfinishedBook() {
        notifyDataSetChanged();
        int count = getShelfSize();
        for (int i = 0; i < count; i++) {
            ShelfBean bean = getShelfItem(i);
            if (bean == null) {
                continue;
            }
            ShelfItem item = null;
            item = bean.item;
            if (item == null) {
                continue;
            }
            switch (item.type) {
                case TYPE_BOOK:
                    if (bean.book.mBookId > 0
                            && !bean.book.getOverStatus()
                            && bean.book.getType() == 24) {
                        return true;
                    }
                    break;
                case TYPE_FOLDER:
                    CopyOnWriteArrayList<BookShelfItem> folderBooks = getInstance().getFolderBooks(item.name);
                    if (folderBooks != null) {
                        for (BookShelfItem book : folderBooks) {
                            if (book.mBookId > 0
                                    && !book.getOverStatus()
                                    && book.getType() == 24) {
                                return true;
                            }
                        }
                    }
                    break;
            }
        }
        return false;
    }

    // False when the shelf is empty or holds only a single item of type 6.
    public boolean hasShelfContent() {
        int size = getShelfSize();
        if (size == 0) {
            return false;
        }
        // Only a one-entry shelf is checked; two entries, one of them type 6, still count as
        // content.
        if (size == 1) {
            ShelfBean bean = getShelfItem(0);
            ShelfItem holder = bean == null ? null : bean.item;
            if (holder != null && 6 == holder.type) {
                return false;
            }
        }
        return true;
    }

    // True when the shelf holds exactly one item and it is of type 5.
    public boolean isSingleTypeFiveItem() {
        int count = getShelfSize();
        if (count == 1) {
            ShelfBean bean = getInstance().getShelfItem(0);
            ShelfItem holder = bean == null ? null : bean.item;
            if (holder != null && 5 == holder.type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the file and cover paths into the first shelf book with the same id, searching
     * top-level books before folders. Needs both shelfList and folderBooks loaded; when no book
     * matches, nothing changes.
     */
    public void updateBookPaths(BookItem book) {
        for (ShelfBean bean : shelfList) {
            if (bean.item.type == TYPE_BOOK && book.mBookID == bean.book.mBookId) {
                bean.book.mBookPath = book.mFile;
                bean.book.mCoverPath = book.mCoverPath;
                return;
            }
        }
        Iterator<CopyOnWriteArrayList<BookShelfItem>> folderIterator = folderBooks.values().iterator();
        while (folderIterator.hasNext()) {
            CopyOnWriteArrayList<BookShelfItem> books = folderIterator.next();
            Iterator<BookShelfItem> iterator = books.iterator();
            while (iterator.hasNext()) {
                BookShelfItem folderBook = iterator.next();
                if (folderBook.mBookId == book.mBookID) {
                    folderBook.mBookPath = book.mFile;
                    folderBook.mCoverPath = book.mCoverPath;
                    return;
                }
            }
        }
    }

    // Removes the last shelf entry whose item type is 6.
    public void removeUnknownItem() {
        ShelfBean item = null;
        if (shelfList == null) {
            return;
        }
        // The loop keeps overwriting item, so the last type-6 entry is chosen and only that one is
        // removed.
        for (ShelfBean holder : shelfList) {
            if (holder != null && holder.item != null) {
                if (holder.item == null) {
                    continue;
                }
                int type = holder.item.type;
                if (6 == type) {
                    item = holder;
                }
            }
        }

        if (item != null) {
            shelfList.remove(item);
        }
    }

    /**
     * The int id is widened to long; the URL is the same as getCoverUrl's.
     */
    public static String getCoverUrlForType(int entityType, int entityId) {
        return getCoverUrl(entityType, entityId);
    }
}
