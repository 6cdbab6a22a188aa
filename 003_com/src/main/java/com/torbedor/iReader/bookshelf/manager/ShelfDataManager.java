/*
 * Keeps the in-memory bookshelf: a list of top-level shelf entries (books and folders), a map from
 * folder id to that folder's books, a flat list of every book, and a separate drama list, each
 * reloaded lazily while a dirty flag is set. reloadShelf pulls data through ShelfSyncHelper under
 * bookLock and rebuilds the flat list, and most lookup methods call notifyDataSetChanged first so
 * a dirty shelf is reloaded before they scan it. Cloud restore starts in showRestoreDialog, which
 * picks merge or replace mode and calls startRestoreRequest; the downloaded list is combined with
 * the local one by mergeShelfList, saved through ShelfSyncHelper and reloaded. While a restore
 * dialog is open, a SyncDialog passed to deferDialog is held and shown when that dialog closes.
 * One shared instance is created lazily by getInstance.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dj.guaman.R;
import com.dj.guaman.dialog.SyncDialog;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 书架数据管理，包含从云端备份恢复书架
 */
public class ShelfDataManager extends ShelfParentManager {
    /**
     * Mutable process-wide switch; isSyncEnabled returns it as is.
     */
    public static boolean sSyncEnabled = true;
    public static final String AUTO_SYNC_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";
    public static final String SHOW_SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";
    public static final String SHOW_SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";
    private static final int REQUEST_CODE_SYNC = 0x50e7;
    /**
     * Passed to mergeShelfList: merge combines the downloaded list with the local shelf, while
     * replace returns the downloaded list untouched.
     */
    private static final int MODE_MERGE = 0;
    private static final int MODE_REPLACE = 1;
    /**
     * Values of ShelfItem.type compared throughout; other raw values such as 5 and 6 are also
     * checked directly below.
     */
    private static final int TYPE_BOOK = 1;
    private static final int TYPE_FOLDER = 2;
    private static final int TYPE_NONE = 0;
    private static final String ENABLE_SYNC_PARAM = "&enableSync=1";
    /**
     * Created once by getInstance and reused for the life of the process.
     */
    private static ShelfDataManager sInstance;
    //保证存读的书籍线程安全
    private final Object bookLock = new Object();
    /**
     * Guards the reload of dramaList in refreshShelf.
     */
    private final Object dramaLock = new Object();
    /**
     * Replaced as a whole by DramaDataHelper.queryAll while isDramaDirty is set.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> dramaList;
    /**
     * Every book in shelf order, with folder contents expanded in place; rebuilt by reloadShelf
     * from shelfItems and folderBookMap.
     */
    private CopyOnWriteArrayList<BookShelfItem> bookList;
    //存放书夹Id和其子书籍的关系
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfItem>> folderBookMap;
    /**
     * Source of stored shelf data; its load must run before getShelfItems and getFolderBookMap
     * return current values.
     */
    private ShelfSyncHelper syncHelper = new ShelfSyncHelper();
    /**
     * Top-level entries: a book or a folder per bean, plus placeholder types 5 and 6 in some
     * checks; reassigned whole on each reload.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> shelfItems;
    /**
     * Channel of the most recent restore request; each startRestoreRequest replaces it.
     */
    private HttpChannel httpChannel;
    /**
     * False while reloadShelf is running, true once a reload has finished.
     */
    private volatile boolean isLoaded;
    private volatile boolean isDramaDirty = true;//缓存标志
    /**
     * Starts true so the first refreshShelf(true) loads the shelf; markDataDirty sets it and
     * reloadShelf clears it.
     */
    private volatile boolean isDataDirty = true;
    /**
     * While true, the restore HTTP listener ignores every event; enableRestore resets it to false.
     */
    private volatile boolean isRestoreDisabled;
    /**
     * Set by markPendingNotify; a successful restore then sends message 10112. The restore path
     * does not reset it; only clearPendingNotify does.
     */
    private boolean pendingNotify;
    /**
     * True while a restore dialog is open; deferDialog reads it to decide whether another dialog
     * must wait.
     */
    private boolean isShowing;
    /**
     * Holds at most one waiting dialog; a later deferDialog call overwrites it, and it is shown
     * and cleared when the restore dialog closes.
     */
    private SyncDialog pendingDialog;
    /**
     * Makes the shelf count profile upload happen on the first reload only, for the life of this
     * instance.
     */
    private boolean hasUploadedStats = false;
    /**
     * Private so instances come only from getInstance.
     */
    private ShelfDataManager() {
        super();
    }

    /**
     * Loads the shelf under bookLock so concurrent reloads and folder reads do not interleave. The
     * order matters: syncHelper.load must precede reading its items, and shelfItems and
     * folderBookMap must be assigned before buildBookList, which reads both.
     */
    private void reloadShelf() {
        synchronized (bookLock) {
            isLoaded = false;
            syncHelper.load();  // 1. 加载书架数据
            shelfItems = syncHelper.getShelfItems();// 2. 取视图数据
            folderBookMap = syncHelper.getFolderBookMap();
            bookList = buildBookList();        // 3. 构建扁平列表
            // The four counts are sent once; hasUploadedStats is set even when building the JSON
            // throws, so a failed upload is not retried.
            if (!hasUploadedStats) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bookstore_complete_quantity",syncHelper.getCompleteQuantity());
                    obj.put("bookstore_uncomplete_quantity", syncHelper.getUncompleteQuantity());
                    obj.put("bookstore_total_quantity", syncHelper.getTotalQuantity() );
                    obj.put("bookstore_reading_over_quantity", syncHelper.getReadingOverQuantity());

                    SensorsDataHelper.profileSet2(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hasUploadedStats = true;
            }
            // Cleared only after all three structures are rebuilt, so a reader that sees the flag
            // false finds the new data in place.
            isDataDirty = false;
            isLoaded = true;
        }
    }

    /**
     * Null-safe; true only for a bean whose item has the folder type.
     */
    public static boolean isFolderBean(ShelfBean bean) {
        return bean != null && bean.item != null && bean.item.type == TYPE_FOLDER;
    }

    /**
     * Flattens the shelf: for entries [book A, folder F holding B and C, book D] the result is [A,
     * B, C, D]. A folder missing from folderBookMap adds nothing, and a non-folder entry is
     * skipped when its book name is null.
     */
    private CopyOnWriteArrayList<BookShelfItem> buildBookList() {
        CopyOnWriteArrayList<BookShelfItem> result = new CopyOnWriteArrayList<BookShelfItem>();
        if (shelfItems == null || shelfItems.isEmpty()) return result;

        for (ShelfBean bean : shelfItems) {
            if (bean == null || bean.item == null) continue;
            ShelfItem item = bean.item;

            if (item.type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> folderBooks =
                        getFolderBooks(item.folderId);
                if (folderBooks != null) {
                    for (int i = 0; i < folderBooks.size(); i++) {
                        result.add(folderBooks.get(i));
                    }
                }
            } else {
                if (bean.book.getName() != null) {
                    result.add(bean.book);
                }

            }
        }
        return result;
    }

    //书和书夹本身的顺序可能被改变，但是子书籍的顺序在合并过程中不会改变只会发生挪走和添加的动作书之间相对位置不会变
    private List<ShelfBean> mergeShelfList(List<ShelfBean> randomItems, int mode) {
        // In replace mode nothing below runs, so the type filtering and local matching apply only
        // to merges.
        if (mode == MODE_REPLACE) {
            return randomItems;
        }
        // With nothing downloaded or no local shelf loaded, the local list (possibly null) is
        // returned and the download is dropped.
        if (randomItems == null || randomItems.size() == 0 || shelfItems == null) {
            return shelfItems;
        }
        /*
         * 1,去除重复的 (需要剔除shelfItems存在的书夹)
         * 2,去除多余后，放到对应的位置(merge无非是，两个列表中顺序不一致和新增)
         * */
        //移除重复的，且移除书夹中的重复书籍
        Map<String, ArrayList<BookShelfItem>> foldMap = new HashMap<>();

        // Walks backwards so removing by index never shifts unvisited elements. Books whose type
        // is above 27 are dropped from the download; a folder left empty by that is dropped too.
        // For example, a folder holding types 10 and 31 keeps only the first, while a folder
        // holding only 31 is removed.
        for (int i = randomItems.size() - 1; i >= 0; i--) {
            ShelfBean bean = randomItems.get(i);
            if (bean.item.type == TYPE_FOLDER) {
                ArrayList<BookShelfItem> folderBooks = bean.folderBooks;
                for (int j = folderBooks.size() - 1; j >= 0; j--) {
                    BookShelfItem book = folderBooks.get(j);
                    if (book.mBookType > 27) {
                        folderBooks.remove(j);
                    }
                }

                if (folderBooks.size() > 0) {
                    // foldMap stores the downloaded bean's own list, so books added to it later
                    // also change that bean.
                    foldMap.put(bean.item.folderId, folderBooks);
                } else {
                    randomItems.remove(i);
                }
            } else {
                if (bean.book.getType() > 27) {
                    randomItems.remove(i);
                }
            }
        }
        //bookId转为shelfBean，收集应用已有的bookId
        SparseArray<ShelfBean> shelfBeanMap = new SparseArray<>(shelfItems.size());

        //bookId转为folderBook，收集应用已有的folderBookId
        SparseArray<FolderBookRef> folderBookMapView = new SparseArray<>(folderBookMap.size() * 2);
        // Indexes local top-level books by id; id 0 is never indexed, so such books are never
        // matched and stay for the leftover pass.
        for (ShelfBean bean : shelfItems) {
            if (bean.item.type == TYPE_BOOK && bean.book.mBookId != 0) {
                shelfBeanMap.put(bean.book.mBookId, bean);
            }
        }
        // Indexes local folder books by positive id; if one id is in two folders, the later put
        // wins in the SparseArray.
        for (String folderId : folderBookMap.keySet()) {
            for (BookShelfItem book : folderBookMap.get(folderId))
                if (book.mBookId > 0) {
                    FolderBookRef ref = new FolderBookRef();
                    ref.folderId = folderId;
                    ref.book = book;
                    folderBookMapView.put(book.mBookId, ref);
                }
        }

        // Stays 0 until the final loop, which therefore walks every entry still left in shelfItems
        // after matching.
        int checkpoint = 0;
        //去除多余后，放到对应的位置(merge无非是，两个列表中顺序不一致和新增)
        for (int i = 0; i < randomItems.size(); i++) {
            // Once every indexed local book has been matched, no downloaded item can match
            // anything, so the scan stops.
            if (shelfBeanMap.size() <= 0 && folderBookMapView.size() <= 0) {
                break;
            }
            ShelfBean bean = randomItems.get(i);
            // A downloaded folder book that matches a local top-level book takes the local object
            // in the same slot (insert at j, remove j+1), and the local entry leaves shelfItems,
            // so the book ends up inside the folder at its downloaded position.
            if (bean.item.type == TYPE_FOLDER) {
                ArrayList<BookShelfItem> folderBooks = randomItems.get(i).folderBooks;
                for (int j = 0; j < folderBooks.size(); ++j) {
                    BookShelfItem book = folderBooks.get(j);
                    int targetIndex = shelfBeanMap.indexOfKey(book.mBookId);
                    if (targetIndex >= 0) {
                        //执行替换
                        ShelfBean target = shelfBeanMap.valueAt(targetIndex);
                        //移除目标bean
                        shelfBeanMap.remove(book.mBookId);
                        shelfItems.remove(target);
                        folderBooks.add(j, target.book);
                        folderBooks.remove(j + 1);
                    } else {
                        // Otherwise a match in a local folder moves the local object out of that
                        // folder's live list in folderBookMap and into the downloaded folder's
                        // slot.
                        targetIndex = folderBookMapView.indexOfKey(book.mBookId);
                        if (targetIndex >= 0) {
                            FolderBookRef bookRef = folderBookMapView.valueAt(targetIndex);
                            folderBookMapView.remove(book.mBookId);
                            folderBookMap.get(bookRef.folderId).remove(bookRef.book);
                            folderBooks.add(j, bookRef.book);
                            folderBooks.remove(j + 1);
                        }
                    }

                }
            } else {
                // A downloaded top-level book matching a local top-level book is replaced by the
                // local bean at index i, keeping the local object but the downloaded position.
                int targetIndex = shelfBeanMap.indexOfKey(bean.book.mBookId);
                if (targetIndex >= 0) {
                    ShelfBean target = shelfBeanMap.valueAt(targetIndex);
                    shelfBeanMap.remove(bean.book.mBookId);
                    shelfItems.remove(target);
                    randomItems.add(i, target);
                    randomItems.remove(i + 1);
                } else {
                    // A downloaded top-level book found inside a local folder is wrapped in a new
                    // book-type bean, so it leaves the folder and sits at the top level where the
                    // download puts it.
                    targetIndex = folderBookMapView.indexOfKey(bean.book.mBookId);
                    if (targetIndex >= 0) {
                        FolderBookRef bookRef = folderBookMapView.valueAt(targetIndex);
                        folderBookMapView.remove(bean.book.mBookId);
                        folderBookMap.get(bookRef.folderId).remove(bookRef.book);
                        //将找到的bean封装成新对象
                        ShelfBean temp = new ShelfBean();
                        temp.book = bookRef.book;
                        temp.item = new ShelfItem();
                        temp.item.type = TYPE_BOOK;
                        randomItems.add(i, temp);
                        randomItems.remove(i + 1);
                    }
                }
            }

        }

        //将shelfItems中剩余的补充到randomItems中
        for (; checkpoint < shelfItems.size(); checkpoint++) {
            ShelfBean item = shelfItems.get(checkpoint);
            if (item.item.type == TYPE_BOOK) {
                randomItems.add(item);
            } else if (item.item.type == TYPE_FOLDER) {
                item.folderBooks = toArrayList(folderBookMap.get(item.item.folderId));
                if (foldMap.containsKey(item.item.folderId)) {
                    foldMap.get(item.item.folderId).addAll(item.folderBooks);
                } else if (item.folderBooks.size() > 0) {
                    randomItems.add(item);
                }
            }

        }

        // The downloaded list itself, changed in place, is the merge result.
        return randomItems;
    }

    /**
     * Offers a cloud restore. With local books, the dialog offers merge (key 11), cancel (12) or
     * replace (13). With an empty shelf and needSync, only restore by replace (11) or cancel (12)
     * is offered. With an empty shelf and no needSync, replace starts without a dialog.
     */
    private void showRestoreDialog(final String title, final String url, final boolean mustEnableRestore,
                                   final boolean needSync) {
        ArrayMap<String, String> stat = new ArrayMap<>();
        if (shelfItems == null || shelfItems.size() == 0) {
            // Reloads first so the empty check reflects stored data rather than a list that was
            // never loaded.
            reloadShelf();
        }
        String mTitle = APP.getString(R.string.bookshelf_sync_restore_tip_title);
        if (shelfItems != null && shelfItems.size() != 0) {

            // isShowing and the global flag are set before the dialog opens and reset in its
            // callback, where any deferred SyncDialog is then shown.
            isShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(mTitle, title, R.array.cloud_restore, new IDefaultFooterListener() {
                @Override
                public void onEvent(int keyCode, Object event) {
                    boolean shouldEnable = false;
                    ArrayMap<String, String> stat = new ArrayMap<>();
                    if (keyCode == 11) {
                        startRestoreRequest(url, MODE_MERGE, mustEnableRestore, needSync);
                        shouldEnable = true;
                        stat.put("cli_res_type", "hold");
                    } else if (keyCode == 12) {
                        stat.put("cli_res_type", "cancel");
                    } else if (keyCode == 13) {
                        startRestoreRequest(url, MODE_REPLACE, mustEnableRestore, needSync);
                        shouldEnable = true;
                        stat.put("cli_res_type", "empty");
                    }

                    // If the user started no restore, restore is re-enabled here; when a restore
                    // does start, startRestoreRequest handles re-enabling after success.
                    if (!shouldEnable && mustEnableRestore) {
                        enableRestore(true);
                    }
                    stat.put("page_type", needSync ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                    stat.put("page_name", needSync ? "书架" : "书籍备份设置页面");
                    stat.put("block_type", "window");
                    stat.put("block_name", "同步书籍备份弹窗1");
                    BEvent.clickEvent(stat, true, null);

                    isShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (pendingDialog != null) {
                        pendingDialog.show();
                        pendingDialog = null;
                    }
                }
            }, null);

            // Records the dialog exposure right after showing it, separate from the click event
            // sent by the callback.
            stat.put("page_type", needSync ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            stat.put("page_name", needSync ? "书架" : "书籍备份设置页面");
            stat.put("cli_res_type", "expose");
            stat.put("block_type", "window");
            stat.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(stat, true, null);
        } else if (needSync) {
            isShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(mTitle, title, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
                @Override
                public void onEvent(int keyCode, Object event) {
                    boolean shouldEnable = false;
                    ArrayMap<String, String> stat = new ArrayMap<>();
                    if (keyCode == 11) {
                        startRestoreRequest(url, MODE_REPLACE, mustEnableRestore, needSync);
                        shouldEnable = true;
                        stat.put("cli_res_type", "recovery");
                    } else if (keyCode == 12) {
                        stat.put("cli_res_type", "cancel");
                    }
                    if (!shouldEnable && mustEnableRestore) {
                        enableRestore(true);
                    }
                    stat.put("page_type", needSync ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                    stat.put("page_name", needSync ? "书架" : "书籍备份设置页面");
                    stat.put("block_type", "window");
                    stat.put("block_name", "同步书籍备份弹窗2");
                    BEvent.clickEvent(stat, true, null);

                    isShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (pendingDialog != null) {
                        pendingDialog.show();
                        pendingDialog = null;
                    }
                }
            }, null);

            stat.put("page_type", needSync ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            stat.put("page_name", needSync ? "书架" : "书籍备份设置页面");
            stat.put("cli_res_type", "expose");
            stat.put("block_type", "window");
            stat.put("block_name", "同步书籍备份弹窗2");
            BEvent.showEvent(stat, true, null);
        } else {
            startRestoreRequest(url, MODE_REPLACE, mustEnableRestore, needSync);
        }

        // Runs in every branch as soon as the dialog is shown or the request started, not after
        // the user answers.
        clearCloudCache();
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static ShelfDataManager getInstance() {
        if (sInstance == null) {
            synchronized (ShelfDataManager.class) {
                if (sInstance == null) {
                    sInstance = new ShelfDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Counts books rather than entries: a folder adds the size of its list in folderBookMap,
     * entries of type 5 or 6 add nothing, and any other entry adds one. For example, [book, folder
     * of 3, type 6] gives 4. Folder sizes come from the shelf's map even when counting the drama
     * list.
     */
    private int countBooks(CopyOnWriteArrayList<ShelfBean> list) {
        int t = 0;
        if (list == null) return t;
        for (ShelfBean bean : list) {
            if (bean == null || bean.item == null) continue;
            ShelfItem item = bean.item;
            int type = item.type;
            if (type == 6 || type == 5) {
                continue;
            }
            if (type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> folderBooks =
                        getFolderBooks(item.folderId);
                if (folderBooks != null)
                    t += folderBooks.size();
                continue;
            }
            t++;
        }
        return t;
    }

    /**
     * Null in gives null out; otherwise a plain ArrayList copy of the list's current elements.
     */
    private ArrayList<BookShelfItem> toArrayList(CopyOnWriteArrayList<BookShelfItem> id2bookShelfItems) {
        ArrayList<BookShelfItem> books = null;
        if (id2bookShelfItems != null) {
            books = new ArrayList<>();
            Iterator<BookShelfItem> it = id2bookShelfItems.iterator();
            while (it.hasNext()) {
                books.add(it.next());
            }
        }
        return books;
    }

    public static String getCoverUrl(int bookType, int bookId) {
        return buildCoverUrl(bookType, bookId);
    }

    /**
     * Builds the upload payload: books with id 0 are dropped, each folder's folderBooks is set on
     * the live bean to its non-zero-id books, and folders left with none are skipped. Returns null
     * when nothing remains, otherwise the JSON passed through Util.encrypt. shelfItems is read
     * without a null check, so the shelf must be loaded first.
     */
    private String encodeUploadData() {
        ArrayList<ShelfBean> entryList = new ArrayList<>();

        //对当前书架数据进行过滤
        for (int i = 0; i < shelfItems.size(); ++i) {
            ShelfBean entry = shelfItems.get(i);
            if (entry.item.type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> folderbooks = folderBookMap.get(entry.item.folderId);
                if (folderbooks != null) {
                    ArrayList<BookShelfItem> beans = new ArrayList<>();
                    for (int j = 0; j < folderbooks.size(); ++j) {
                        if (folderbooks.get(j).mBookId != 0) {
                            beans.add(folderbooks.get(j));
                        }
                    }
                    if (beans.size() > 0) {
                        entry.folderBooks = beans;
                        entryList.add(entry);
                    }
                }
            } else {
                if (entry.book.mBookId != 0) {
                    entryList.add(entry);
                }
            }
        }
        if (entryList.size() == 0) return null;
        return Util.encrypt(JSON.toJSONString(entryList));
    }

    /**
     * Sends the begin event and a toast, then registers the listener before getUrlByteArray starts
     * the download.
     */
    private void startRestoreRequest(final String url, final int mode, final boolean enableRestore,
                                     final boolean needSync) {
        ArrayMap<String, String> stat = new ArrayMap<>();
        stat.put("page_type", "recovery");
        stat.put("cli_res_type", "recovery");
        stat.put("status", "begin");
        BEvent.clickEvent(stat, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                // Every event is dropped while restore is disabled, including success and failure.
                if (isRestoreDisabled) {
                    return;
                }
                switch (eventType) {
                    // Event 6 carries the response bytes: gunzip, decode as UTF-8, pass through
                    // Util.encrypt, parse as ShelfBean list, merge by mode, save, then reload.
                    // Saving must precede reloadShelf, which reads back through syncHelper.load.
                    // Any exception in this chain shows the failure toast and skips enableRestore.
                    case 6:
                        try {
                            byte[] decompressed = Zip.unGZip((byte[]) data);
                            String dataStr = new String(decompressed, "UTF-8");
                            String content = Util.encrypt(dataStr);
                            List<ShelfBean> list = mergeShelfList(JSON.parseArray(content, ShelfBean.class), mode);
                            syncHelper.saveShelfList(list);
                            reloadShelf();
                            APP.hideProgressDialog();
                            APP.showToast(needSync ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success);
                            // A pending notify is sent on each success but left set.
                            if (pendingNotify) {
                                APP.sendEmptyMessage(10112);
                            }

                            ArrayMap<String, String> stat = new ArrayMap<>();
                            stat.put("page_type", "recovery");
                            stat.put("cli_res_type", "recovery");
                            stat.put("status", "finish");
                            BEvent.clickEvent(stat, true, null);
                            if (enableRestore) {
                                enableRestore(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            APP.showToast(!needSync ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                        }
                        break;
                    // Event 0 only shows the failure toast; the text depends on needSync.
                    case 0:
                        APP.showToast(!needSync ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                        break;
                }
            }
        });
        httpChannel.getUrlByteArray(url);
    }

    /**
     * Type 26 or 27 uses the voice cover URL with type 2 or 1, type 31 uses the short-play cover
     * URL with app and customer ids, and other types use the download URL, or empty when bookId is
     * 0. A non-empty URL gets the LCD type appended: type 27, id 5 gives URL_VOICE_COVER +
     * "5&type=1&p5=" + LCD type.
     */
    public static String buildCoverUrl(int type, long bookId) {
        String coverUrl;
        switch (type) {
            case 26:
                coverUrl = URL.URL_VOICE_COVER + bookId + "&type=2";
                break;
            case 27:
                coverUrl = URL.URL_VOICE_COVER + bookId + "&type=1";
                break;
            case 31:
                coverUrl = URL.URL_SHORTPLAY_COVER + bookId + "&p29=" + Device.getAppId() + "&p2=" + Device.CUSTOMER_ID;
                LOG.D("lihua", "ShelfDataManager = url = " + coverUrl);
                break;
            default:
                coverUrl = bookId == 0 ? "" : URL.URL_COVER_DOWNLOAD + bookId;
        }
        return TextUtils.isEmpty(coverUrl) ? "" : coverUrl + "&p5=" + DeviceInfor.getLCDType();
    }

    /**
     * Refreshes a dirty shelf, then collects positive ids of books not marked over whose type is
     * 24, at top level and inside folders. Top-level books are tested with getType() and folder
     * books with the mBookType field.
     */
    public List<Integer> getPendingBookIds() {
        notifyDataSetChanged();
        int itemCount = getItemCount();
        List<Integer> bookIds = new ArrayList<>();
        for (int i = 0; i < itemCount; ++i) {
            ShelfBean shelfBean = getItemAt(i);
            if (shelfBean == null || shelfBean.item == null) continue;
            ShelfItem item = shelfBean.item;

            int type = item.type;
            if (type == TYPE_BOOK) {
                if (shelfBean.book.mBookId > 0 && !shelfBean.book.getOverStatus()
                        && shelfBean.book.getType() == 24) {
                    bookIds.add(shelfBean.book.mBookId);
                }
            } else if (type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> subShelfItems = ShelfDataManager.getInstance().getFolderBooks(item.folderId);
                if (subShelfItems != null) {
                    for (BookShelfItem bookShelfItem : subShelfItems) {
                        if (bookShelfItem.mBookId > 0 && !bookShelfItem.getOverStatus()
                                && bookShelfItem.mBookType == 24) {
                            bookIds.add(bookShelfItem.mBookId);
                        }
                    }
                }
            }
        }
        return bookIds;
    }

    public boolean isSyncEnabled() {
        return sSyncEnabled;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void onLauncherTypeChanged(LauncherByType type) {
        clearCloudCache();
    }

    public void clearPendingNotify() {
        pendingNotify = false;
    }

    /**
     * true reloads the shelf only if dirty and then clears ShelfCacheManager; false reloads the
     * drama list only if dirty, under dramaLock.
     */
    public void refreshShelf(boolean shelf) {
        if (shelf) {
            if (isDataDirty) {
                reloadShelf();
                ShelfCacheManager.getInstance().clear();
            }
        } else if (isDramaDirty) {
            synchronized (dramaLock) {
                dramaList = DramaDataHelper.INSTANCE.queryAll();
                isDramaDirty = false;
            }
        }
    }

    /**
     * Returns book counts as computed by countBooks, not entry counts.
     */
    public int getShelfCount(boolean shelf) {
        if (shelf) {
            return countBooks(shelfItems);
        }
        return countBooks(dramaList);
    }

    /**
     * Gives an empty list before the first reload, so callers never receive null.
     */
    public CopyOnWriteArrayList<BookShelfItem> getBookList() {
        if (bookList == null) {
            bookList = new CopyOnWriteArrayList<>();
        }
        return bookList;
    }

    public int getTotalCount() {
        return getShelfCount(true);
    }

    /**
     * Reads the folder fresh from storage under bookLock and replaces its entry in folderBookMap;
     * before the first load the map is null and the result is returned without being cached.
     */
    public CopyOnWriteArrayList<BookShelfItem> getBookListByFolder(String folderId) {
        synchronized (bookLock) {
            CopyOnWriteArrayList<BookShelfItem> subShelfItems = syncHelper.loadFolderBooks(folderId);
            if (folderBookMap != null) {
                folderBookMap.put(folderId, subShelfItems);
            }
            return subShelfItems;
        }
    }

    /**
     * Pairs a book with the folder it came from, so mergeShelfList can remove it from that
     * folder's list.
     */
    private static class FolderBookRef {
        public String folderId;
        public BookShelfItem book;
    }

    /**
     * Removes at most one entry of type 6, the last one found in the scan.
     */
    public void removeTrashItem() {
        ShelfBean uselessItem = null;
        if (shelfItems != null) {
            for (ShelfBean item : shelfItems) {
                if (item == null || item.item == null) continue;
                ShelfItem shelfItem = item.item;
                if (shelfItem != null && 6 == shelfItem.type) {
                    uselessItem = item;
                }
            }
            if (uselessItem != null) {
                shelfItems.remove(uselessItem);
            }
        }
    }

    /**
     * The next notifyDataSetChanged or refreshShelf(true) reloads from storage.
     */
    public void markDataDirty() {
        isDataDirty = true;
    }

    public void onShelfUpdated() {
        clearCloudCache();
    }

    /**
     * True only when the shelf has exactly one entry and that entry is type 5.
     */
    public boolean hasOnlyEmptyPlaceholder() {
        int i = getInstance().getItemCount();
        if (i == 1) {
            //只有一个元素
            ShelfBean shelfBean = getInstance().getItemAt(0);
            if (shelfBean == null || shelfBean.item == null || shelfBean.item.type != 5) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Counts top-level entries, with each folder counted once.
     */
    public int getItemCount() {
        if (shelfItems == null) {
            return 0;
        }
        return shelfItems.size();

    }

    /**
     * Null before the first load or for a folder id not in the map.
     */
    public CopyOnWriteArrayList<BookShelfItem> getFolderBooks(String folderId) {
        return folderBookMap == null ? null : folderBookMap.get(folderId);
    }

    /**
     * Index-checked; out-of-range or unloaded lists give null.
     */
    @Override
    public ShelfBean getBean(int i, boolean shelf) {
        if (shelf) {
            if (shelfItems == null || i < 0 || i >= shelfItems.size()) return null;
            return shelfItems.get(i);
        }
        if (dramaList == null || dramaList.isEmpty() || i < 0 || i >= dramaList.size()) {
            return null;
        }
        return dramaList.get(i);
    }

    @Override
    public int getCount(boolean shelf) {
        if (shelf) {
            return shelfItems != null ? shelfItems.size() : 0;
        }
        return dramaList != null ? dramaList.size() : 0;
    }

    /**
     * Returns names of scanned files that match no top-level shelf book id written as a decimal
     * string; null for null or empty input. Only top-level books are compared. Files "12" and "99"
     * with shelf book 12 give ["99"].
     */
    public List<String> filterOrphanFiles(File[] bookFiles) {
        if (bookFiles == null || bookFiles.length == 0) {
            return null;
        }
        List<String> sBookPathList = new ArrayList<>();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "书架的书=" + shelfItems);
        }
        //遍历扫出来的书
        for (File bookFile : bookFiles) {
            if (bookFile == null) {
                continue;
            }
            //这里获取的本地文件的文件名
            String path = bookFile.getName();
            if (!TextUtils.isEmpty(path)) {
                if (shelfItems != null) {
                    //遍历书架上的书
                    for (ShelfBean bean : shelfItems) {
                        if (bean == null || bean.book == null) continue;
                        if (TextUtils.equals("" + bean.book.mBookId, path)) {
                            //找到书架有相关的书 把文件名设为空
                            path = "";
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(path)) {
                    //没有找到书架上的书,添加到列表中
                    sBookPathList.add(path);
                }
            }
        }
        return sBookPathList;
    }

    /**
     * Copies file and cover path onto the first book with the same id, checking top-level books
     * before folder books and stopping at the first match.
     */
    public void updateBookPaths(BookItem item) {
        for (ShelfBean bean : shelfItems) {
            if (bean.item.type == TYPE_BOOK
                    && item.mBookID == bean.book.mBookId) {
                bean.book.mBookPath = item.mFile;
                bean.book.mCoverPath = item.mCoverPath;
                return;
            }
        }
        for (CopyOnWriteArrayList<BookShelfItem> book : folderBookMap.values()) {
            for (BookShelfItem element : book) {
                if (element.mBookId == item.mBookID) {
                    element.mBookPath = item.mFile;
                    element.mCoverPath = item.mCoverPath;
                    return;
                }
            }
        }
    }

    /**
     * Iterates all books from syncHelper, not bookList; only the book with the given id can be
     * marked playing, and every other book is cleared.
     */
    public void setVoicePlaying(int bookId, boolean isPlaying) {
        CopyOnWriteArrayList<BookShelfItem> books = syncHelper.getAllBooks();
        if (books == null) {
            return;
        }
        for (int i = 0; i < books.size(); i++) {
            BookShelfItem book = books.get(i);
            boolean playing = (bookId == book.mBookId) && isPlaying;
            book.mIsPlayingVoice = playing;
        }
    }

    /**
     * False for an empty shelf or one holding a single type 6 entry.
     */
    public boolean hasRestorableItems() {
        int size = getItemCount();
        if (size == 0) {
            return false;
        }
        if (size == 1) {
            //只有一个元素
            ShelfBean bean = getItemAt(0);
            ShelfItem item = bean == null ? null : bean.item;
            if (item != null && 6 == item.type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same criteria as getPendingBookIds, but returns on the first match; here folder books are
     * tested with getType().
     */
    public boolean hasPendingDownload() {
        notifyDataSetChanged();
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            ShelfBean shelfBean = getItemAt(i);
            if (shelfBean == null || shelfBean.item == null) continue;
            ShelfItem item = shelfBean.item;

            int type = item.type;
            if (type == TYPE_BOOK) {
                if (shelfBean.book.mBookId > 0 && !shelfBean.book.getOverStatus()
                        && shelfBean.book.getType() == 24) {
                    return true;
                }
            } else if (type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> byBook = getInstance().getFolderBooks(item.folderId);
                if (byBook != null) {
                    for (BookShelfItem bookShelfItem : byBook) {
                        if (bookShelfItem.mBookId > 0 && !bookShelfItem.getOverStatus()
                                && bookShelfItem.getType() == 24) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void markPendingNotify() {
        pendingNotify = true;
    }

    /**
     * Id 0 gives null. Otherwise it refreshes a dirty shelf and returns the first book with the
     * id, checking top-level books and folder contents in shelf order.
     */
    public BookShelfItem getBookById(int bookId) {
        if (bookId == 0) {
            return null;
        }
        notifyDataSetChanged();
        int size = getInstance().getItemCount();
        for (int i = 0; i < size; ++i) {
            ShelfBean shelfBean = getInstance().getItemAt(i);
            if (shelfBean == null || shelfBean.item == null) continue;
            ShelfItem item = shelfBean.item;

            int type = item.type;
            if (type == TYPE_BOOK) {
                if (shelfBean.book.mBookId == bookId) {
                    return shelfBean.book;
                }
            } else if (type == TYPE_FOLDER) {
                CopyOnWriteArrayList<BookShelfItem> byBook = getInstance().getFolderBooks(item.folderId);
                if (byBook != null) {
                    for (BookShelfItem bookShelfItem : byBook) {
                        if (bookShelfItem.mBookId == bookId) {
                            return bookShelfItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads ids from the database, not from the in-memory shelf.
     */
    public List<Integer> getShelfBookIds() {
        return DBAdapter.getInstance().queryALLShelfBookId();
    }

    /**
     * Collects ids of top-level entries that have a book; folder contents are not expanded.
     */
    public List<Integer> getBookIdsInShelf() {
        List<Integer> ids = new ArrayList<>();
        if (Util.isEmpty(shelfItems)) {
            return ids;
        }
        Iterator it = shelfItems.iterator();
        while (it.hasNext()) {
            ShelfBean bean = (ShelfBean) it.next();
            if (bean.book != null) {
                ids.add(bean.book.mBookId);
            }
        }
        return ids;
    }

    public void release() {
    }

    /**
     * Same bounds checks as getBean for the shelf side.
     */
    public ShelfBean getItemAt(int i) {
        if (shelfItems == null || i < 0 || i >= shelfItems.size()) return null;
        return shelfItems.get(i);
    }

    /**
     * Deletes the cloud cache directory.
     */
    public void clearCloudCache() {
        String dir = PATH.getCloudCachePath();
        FILE.delete(dir);
    }

    /**
     * Clears the disabled flag and reloads if the shelf is still empty.
     */
    public void enableRestore(boolean isButtonEnabled) {
        isRestoreDisabled = false;
        if (shelfItems == null || shelfItems.size() == 0) {
            reloadShelf();
        }
    }

    //弹窗展示中时暂存待展示的弹窗，关闭后再展示
    public boolean deferDialog(SyncDialog syncDialog) {
        // Returns true when the caller may show its dialog now; otherwise it stores the dialog,
        // replacing any earlier one, and returns false.
        if (!isShowing) {
            return true;
        } else {
            pendingDialog = syncDialog;
        }
        return false;
    }

    public boolean isDataChanged() {
        return isDataDirty;
    }

    public boolean isDramaDataChanged() {
        return isDramaDirty;
    }

    /**
     * Refreshes only the shelf side; no listeners are called here.
     */
    public void notifyDataSetChanged() {
        refreshShelf(true);
    }

    /**
     * The drama list is reloaded on the next refreshShelf(false).
     */
    public void onDramaDataChanged() {
        isDramaDirty = true;
    }

    /**
     * JSON form used for upload and restore under the names book, item and folder; folderBooks is
     * filled only for folder entries.
     */
    public static class ShelfBean {
        @JSONField(name = "book")
        public BookShelfItem book;
        @JSONField(name = "item")
        public ShelfItem item;
        @JSONField(name = "folder")
        public ArrayList<BookShelfItem> folderBooks;

        /**
         * Prints only the book.
         */
        @Override
        public String toString() {
            return "ShelfBean{" +
                    "bookHolder=" + book +
                    '}';
        }


    }

    /**
     * isLocal is excluded when serialized.
     */
    public static class BookSyncInfo {
        public String title;
        public String syncId;
        @JSONField(serialize = false)
        public boolean isLocal;
    }
}
