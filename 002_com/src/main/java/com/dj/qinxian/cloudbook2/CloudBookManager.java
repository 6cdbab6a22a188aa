/*
 * Holds the data behind the cloud book screen: local book lists read from BookStore by type, a
 * paged album list fetched over HTTP, and a reserve list split into shelved and unshelved tabs.
 * Store reads, filtering and sorting run on a private HandlerThread, and results come back through
 * mainHandler or the view's own handler. The task classes in this package read and write the
 * package-private fields, so page, loaded, hasMore, albums, syncDone and canSync are state shared
 * between them. The constructor starts a thread, so release has to be called when the manager is
 * no longer used.
 */
package com.dj.qinxian.cloudbook2;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dj.qinxian.bookshelf.BookShelfManager;
import com.dj.qinxian.cloudbook.BookStore;
import com.dj.qinxian.cloudbook.HighlightDataManager;
import com.dj.qinxian.cloudbook.SyncManager;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudItem;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBookManager {

    /**
     * Receives local book lists. onFail is used when no books can be shown after a failed or
     * unfinished sync, and onCursor with nulls when a sync succeeded with zero books.
     */
    public interface LoadCallback {
        void onSuccess(List<CloudBook> result);
        void onFail();

        void onCursor(Cursor cursor, List<String> result);
    }

    public interface ResultCallback {
        void onResult(String result, boolean fromNet);
    }

    /**
     * Receives album lists. onBooks with a null list means a load finished with nothing to show.
     * onEmpty means no response has been applied yet, or the last request failed.
     */
    public interface BooksCallback {
        void onBooks(List<CloudItem> advRec, boolean hasMore);
        void onEmpty();
    }

    /**
     * Last album page merged into albums, counted from 1; loadAssetList requests page + 1 when
     * appending.
     */
    int page = 1;
    /**
     * False while an album request is in flight, true once ApplyAlbumsTask has applied a
     * successful response; errors leave it false.
     */
    boolean loaded;
    /**
     * Set true by SyncDoneTask and false by SyncFailTask; DeliverBooksTask uses it to tell an
     * empty result apart from a failure.
     */
    boolean syncDone;
    /**
     * Whether the most recent album page held at least one album.
     */
    boolean hasMore;
    /**
     * Blocks a second syncBooks while one is running. It is cleared when a sync starts and set
     * again by either SyncCallback outcome.
     */
    boolean canSync = true;
    /**
     * False from the start of loadReserve until a successful response has been applied on the main
     * thread.
     */
    private boolean reserveLoaded;
    private boolean reserveRefreshed;
    /**
     * All albums fetched so far, replaced on a first-page load and extended on an append.
     */
    List<Album> albums;

    private HandlerThread workThread;
    /**
     * Runs queued tasks on workThread; posts are dropped once release has quit that thread's
     * looper.
     */
    private Handler workHandler;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handle of the running sync, cancelled by release.
     */
    private SyncManager bookManager;
    /**
     * Result of the latest searchAlbums run, replaced by a new list each time before it is posted
     * to the view.
     */
    private List<CloudItem> filteredAlbums;

    /**
     * Reserve lists for the all, shelved and unshelved tabs plus the last search result, all
     * rebuilt by loadReserve.
     */
    private CloudReserveBean reserveAll;
    private CloudReserveBean reserveShelved;
    private CloudReserveBean reserveUnshelved;
    private CloudReserveBean reserveSearch;

    /**
     * Starts the worker thread at once, so each instance owns a live thread until release quits
     * it.
     */
    public CloudBookManager() {
        workThread = new HandlerThread("CloudBookWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Builds a reserve bean from the response's body object and maps each book with opt getters,
     * so absent keys become empty strings or false. Any exception, such as a missing body or a
     * null array entry, is swallowed and the bean is returned as filled so far, so the result is
     * never null.
     */
    private CloudReserveBean parseReserve(String resp) {
        CloudReserveBean cloudReserveBean = new CloudReserveBean();
        try {
            JSONObject jsonObject = new JSONObject(resp).optJSONObject("body");
            cloudReserveBean.mTipMessage = jsonObject.optString("tipMessage");
            JSONArray bookList = jsonObject.optJSONArray("bookList");
            if(bookList !=null){
                cloudReserveBean.mBookList = new ArrayList<CloudReserveBean.ReserveBook>();
                int len = bookList.length();
                for(int i=0; i< len; i++){
                    JSONObject jsonBook = bookList.optJSONObject(i);
                    CloudReserveBean.ReserveBook book = new CloudReserveBean.ReserveBook();
                    book.id = jsonBook.optString("id");
                    book.name = jsonBook.optString("name");
                    book.author = jsonBook.optString("author");
                    book.picUrl = jsonBook.optString("picUrl");
                    book.createTime = jsonBook.optString("createTime");
                    book.isbn = jsonBook.optString("isbn");
                    book.bookUrl = jsonBook.optString("bookUrl");
                    book.buyUrl = jsonBook.optString("buyUrl");
                    book.bottom = jsonBook.optString("bottom");
                    book.isShelf = jsonBook.optBoolean("isShelf");
                    cloudReserveBean.mBookList.add(book);
                }

            }
        } catch (Exception e) {
        }
        return cloudReserveBean;
    }

    /**
     * Maps a list type to a BookStore query: 0 gives all books, 1 and 2 the two getBooks variants,
     * and 3 read books; any other type gives null. LoadBooksTask and searchBooks call it from the
     * worker thread.
     */
    final List<CloudBook> getBooksByType(int type) {
        List<CloudBook> result = null;
        switch (type) {
            case 0:
                result = BookStore.getInstance().getAllBooks();
                break;
            case 1:
                result = BookStore.getInstance().getBooks(true);
                break;
            case 2:
                result = BookStore.getInstance().getBooks(false);
                break;
            case 3:
                result = BookStore.getInstance().getReadBooks();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Allows the resume tip only when no cloud_resume_tip event has been logged in the current
     * window. For one customer ID the window starts 5 * 60 * 1000 = 300000 ms before the current
     * time; otherwise the count comes from queryEventNumToday.
     */
    final boolean shouldShowResumeTip() {
        if ("124002".equals(Device.CUSTOMER_ID)) {
            return CommonDBAdapter.getInstance().queryEventNumAfterTime("cloud_resume_tip",
                    Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000) == 0;
        } else {
            return CommonDBAdapter.getInstance().queryEventNumToday("cloud_resume_tip") == 0;
        }
    }

    public boolean isSyncDone() {
        return syncDone;
    }

    /**
     * Reads the list for type on the worker thread; LoadBooksTask then posts DeliverBooksTask, so
     * the callback runs on the main thread.
     */
    public void loadBooks(int type, LoadCallback callback) {
        workHandler.post(new LoadBooksTask(this, type, callback));
    }

    /**
     * Returns the cached bean for tab 0, 1 or 2. It returns null for any other type, or while that
     * bean is unset, as before loadReserve has filled it.
     */
    public CloudReserveBean getReserveBean(int type) {
        CloudReserveBean cloudReserveBean = null;

        switch (type) {
            case 0:
                cloudReserveBean = reserveAll;
                break;
            case 1:
                cloudReserveBean = reserveShelved;
                break;
            case 2:
                cloudReserveBean = reserveUnshelved;
                break;
        }
        return cloudReserveBean;
    }

    /**
     * Filters local books on the worker thread. A non-empty keyword searches all books through
     * findBooks, and an empty one falls back to the list for type. The result is shown through the
     * view's handler.
     */
    public void searchBooks(final String keyword, final CloudListPresenter listPresenter, final int mode, final int type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }
                final List<CloudBook> filtered = !TextUtils.isEmpty(keyword) ?
                        BookStore.getInstance().findBooks(keyword) :
                        getBooksByType(type);
                // Checked again after the store query, because the view may have gone while the
                // query ran.
                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }
                listPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view can also be gone by the time the posted runnable runs.
                        if (listPresenter == null || listPresenter.getView() == null) {
                            return;
                        }
                        listPresenter.getView().showBooks(null, filtered, true, mode);
                    }
                });
            }
        });
    }

    /**
     * Delivers the albums sorted for type. With none cached it answers on the main thread at once:
     * onBooks(null, false) when a response has already been applied, onEmpty while none has.
     */
    public void loadAlbums(final int type, final BooksCallback callback) {
        if (albums == null || albums.size() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        callback.onBooks(null, false);
                    } else {
                        callback.onEmpty();
                    }
                }
            });
        } else {
            // Filtering and sorting happen in SortAlbumsTask on the worker thread.
            workHandler.post(new SortAlbumsTask(this, type, callback));
        }
    }

    /**
     * Filters the reserve list on the worker thread and shows reserveSearch through the view's
     * handler. A keyword keeps books whose name or author contains it, case-sensitively. An empty
     * keyword copies the list of the tab given by type.
     */
    public void searchReserve(final String keyword, final CloudListPresenter listPresenter, final int mode, final int type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }

                // With no reserve entries, reserveSearch is left as loadReserve last set it and is
                // shown unchanged.
                if (reserveAll != null && reserveAll.mBookList != null && reserveAll.mBookList.size() > 0) {
                    // A fresh list each run, so matches from an earlier keyword do not remain.
                    reserveSearch.mBookList = new ArrayList<CloudReserveBean.ReserveBook>();
                    if(!TextUtils.isEmpty(keyword)){
                        for (int i = 0; i < reserveAll.mBookList.size(); i++) {
                            CloudReserveBean.ReserveBook book = reserveAll.mBookList.get(i);
                            if (book.name.contains(keyword) || book.author.contains(keyword)) {
                                reserveSearch.mBookList.add(book);
                            }
                        }
                    }else{//clear
                        reserveSearch.mBookList.addAll(getReserveBean(type).mBookList);
                    }
                }

                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }
                listPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listPresenter == null || listPresenter.getView() == null) {
                            return;
                        }
                        listPresenter.getView().showReserveSearch(reserveSearch, true, mode);
                    }
                });
            }
        });
    }

    public boolean isReserveRefreshed() {
        return reserveRefreshed;
    }

    /**
     * Removes the book from each cached reserve list that has entries, so the tabs and the search
     * result agree. List.remove drops only the first equal element.
     */
    public void removeBook(CloudReserveBean.ReserveBook book) {
        if (reserveAll != null && reserveAll.mBookList != null && reserveAll.mBookList.size() > 0) {
            reserveAll.mBookList.remove(book);
        }
        if (reserveShelved != null && reserveShelved.mBookList != null && reserveShelved.mBookList.size() > 0) {
            reserveShelved.mBookList.remove(book);
        }
        if (reserveUnshelved != null && reserveUnshelved.mBookList != null && reserveUnshelved.mBookList.size() > 0) {
            reserveUnshelved.mBookList.remove(book);
        }
        if (reserveSearch != null && reserveSearch.mBookList != null && reserveSearch.mBookList.size() > 0) {
            reserveSearch.mBookList.remove(book);
        }
    }

    /**
     * Quits the worker thread, so tasks still queued there never run, and cancels a running sync.
     */
    public void release() {
        workThread.quit();
        if (bookManager != null) {
            bookManager.cancel();
        }
    }

    /**
     * Requests one album page without cache: page 1 on a fresh load, page + 1 when appending. With
     * page 2 and isAppend true it asks for page 3, and ApplyAlbumsTask then raises page to 3. The
     * response goes to an AlbumListListener that carries this request's context.
     */
    public void loadAssetList(CloudListPresenter presenter, BooksCallback callback, boolean isAppend) {
        AlbumListListener listener = new AlbumListListener(this, presenter, isAppend, callback);
        // Cleared first, so loadAlbums reports onEmpty rather than an empty result until this
        // response is applied.
        loaded = false;
        String url = URL.URL_VOICE_ASSET_LIST + "&page=" + (isAppend ? page + 1 : 1) + "&reqType=" + "0";
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), URL.appendURLParam(url),
                listener, null);
    }

    /**
     * Fetches the reserve list and caches it, together with its shelved and unshelved split, in
     * the listener callback. The view is then updated on the main thread. An error shows an empty
     * reserve, and a null or non-string body is dropped without a view update.
     */
    public void loadReserve(final CloudListPresenter presenter) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter.getView() == null) {
                                    return;
                                }
                                presenter.getView().showReserve(null, false);
                            }
                        });
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        // Returns before the main-thread post, so reserveLoaded stays false for
                        // this request.
                        if (obj == null || !(obj instanceof String)) {
                            return;
                        }

                        reserveAll = parseReserve((String)obj);

                        // The split and search beans are rebuilt when the list has entries and
                        // cleared otherwise. Rebuilt beans take the tip message from reserveAll.
                        if(reserveAll !=null && reserveAll.mBookList !=null && reserveAll.mBookList.size()>0){
                            reserveShelved = new CloudReserveBean();
                            reserveUnshelved = new CloudReserveBean();
                            reserveSearch = new CloudReserveBean();
                            List<CloudReserveBean.ReserveBook> shelvedList = new ArrayList<CloudReserveBean.ReserveBook>();
                            List<CloudReserveBean.ReserveBook> unShelvedList = new ArrayList<CloudReserveBean.ReserveBook>();
                            for(int i=0;i<reserveAll.mBookList.size();i++){
                                CloudReserveBean.ReserveBook book = reserveAll.mBookList.get(i);
                                if(book.isShelf){
                                    shelvedList.add(book);
                                }else{
                                    unShelvedList.add(book);
                                }
                            }

                            reserveShelved.mBookList = shelvedList;
                            reserveUnshelved.mBookList = unShelvedList;
                            reserveShelved.mTipMessage = reserveAll.mTipMessage;
                            reserveUnshelved.mTipMessage = reserveAll.mTipMessage;
                            reserveSearch.mTipMessage = reserveAll.mTipMessage;
                        } else {
                            reserveShelved = null;
                            reserveUnshelved = null;
                            reserveSearch = null;
                        }


                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the view check, so isReserveLoaded reflects the
                                // response even when the view is gone.
                                reserveLoaded = true;
                                if (presenter.getView() == null) {
                                    return;
                                }
                                // In search mode the reserve search is rerun with the default
                                // keyword against the new data. Otherwise the bean for the current
                                // tab is shown, and any tab other than 1 or 2 shows reserveAll.
                                if (presenter.getView().isSearching()) {
                                    searchReserve(CloudListPresenter.DEFAULT_KEYWORD, presenter, presenter.getView().reserveMode,presenter.getView().getReserveType());
                                } else {
                                    CloudReserveBean currentBean = reserveAll;
                                    switch (presenter.getView().reserveTab) {
                                        case 0:
                                            currentBean = reserveAll;
                                            break;
                                        case 1:
                                            currentBean = reserveShelved;
                                            break;
                                        case 2:
                                            currentBean = reserveUnshelved;
                                            break;
                                    }
                                    presenter.getView().showReserve(currentBean, true);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        });
        // Cleared before the request is sent, so the flag stays false during the request and after
        // a failed one.
        reserveLoaded = false;
        channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_RESERVE));
    }

    /**
     * Starts a cloud sync unless one is already running. resetSync on BookStore runs even when the
     * call is blocked.
     */
    public void syncBooks(final CloudListPresenter presenter, final LoadCallback callback) {
        BookStore.getInstance().resetSync();
        if (!canSync) {
            return;
        }
        final String currentPath = PATH.getBookDir();
        // The stored path is written by SyncCallback after a sync that returned books.
        String lastSyncPath = SPHelper.getInstance().getString("key_last_sync_cloud_path", "");
        long syncTime = 0;
        // The last shelf sync time is passed only when the book directory is the one last synced;
        // after a directory change, syncTime stays 0.
        if (lastSyncPath.equals(currentPath)) {
            syncTime = BookShelfManager.getInstance().getLastSyncTime();
        }
        // Cleared before startSync and restored by SyncCallback on success or error.
        canSync = false;
        bookManager = HighlightDataManager.getInstance().startSync(new SyncCallback(this, presenter, callback), syncTime);

    }

    public boolean isReserveLoaded() {
        return reserveLoaded;
    }

    /**
     * Asks the server whether the item's book exists. Only when the response field mes is true
     * does it send message 920016, carrying the item, to the view's handler. Items that are
     * neither CloudBook nor ReserveBook are sent with an empty bookId.
     */
    public void checkBookExist(final CloudListPresenter presenter, final CloudItem item) {
        String bookId = "";
        if (item instanceof CloudBook) {
            CloudBook book = (CloudBook) item;
            bookId = String.valueOf(book.mBookId);
        } else if (item instanceof CloudReserveBean.ReserveBook) {
            bookId = ((CloudReserveBean.ReserveBook) item).id;
        }

        String url = URL.URL_EXIST_ASSET_BOOK + "&bookId=" + bookId;

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    // Only the finished-string event is handled; errors and unparsable responses
                    // produce no message.
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        if (obj == null || !(obj instanceof String)) {
                            return;
                        }
                        try {
                            String resp = (String) obj;
                            JSONObject object = new JSONObject(resp);
                            boolean ret = object.optBoolean("mes");
                            if (ret) {
                                Message message = Message.obtain();
                                message.what = 920016;
                                message.obj = item;
                                presenter.getView().getHandler().sendMessage(message);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * Filters and sorts albums on the worker thread, then shows filteredAlbums through the view's
     * handler. A keyword keeps albums whose name or author contains it. Without a keyword, type 2
     * filters as SortAlbumsTask does and other types keep all. The result is sorted as
     * AlbumComparator sorts, and with no albums an empty list is shown.
     */
    public void searchAlbums(final String keyword, final CloudListPresenter listPresenter, final int mode, final int type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }
                // Replaced with an empty list before filtering, so no earlier result carries over.
                filteredAlbums = new ArrayList<CloudItem>();
                if (albums != null && albums.size() > 0) {
                    if (!TextUtils.isEmpty(keyword)) {
                        for (int i = 0; i < albums.size(); i++) {
                            Album album = albums.get(i);
                            if (album.name.contains(keyword) || album.author.contains(keyword)) {
                                filteredAlbums.add(album);
                            }
                        }
                    } else {
                        // type 2 keeps only albums that are not in the local book database
                        if (type == 2) {
                            for (int i = 0; i < albums.size(); i++) {
                                Album album = albums.get(i);
                                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                                    filteredAlbums.add(album);
                                }
                            }
                        } else {
                            filteredAlbums.addAll(albums);
                        }
                    }
                    Collections.sort(filteredAlbums, new Comparator<CloudItem>() {
                        @Override
                        public int compare(CloudItem o1, CloudItem o2) {
                            if (type != 0) {
                                return o1.getPinYin().compareTo(o2.getPinYin());
                            } else {
                                return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
                            }
                        }
                    });
                }
                if (listPresenter == null || listPresenter.getView() == null || listPresenter.getView().getHandler() == null) {
                    return;
                }
                listPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listPresenter == null || listPresenter.getView() == null) {
                            return;
                        }
                        listPresenter.getView().showAlbums(filteredAlbums, true, false, mode);
                    }
                });
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

}
