/*
 * Tracks the books on a user's shelf along with the price each had when it was recorded, and flags
 * those whose current price fell by more than a fifth. initCache loads the user's shelf list from
 * a per-user file on a pool thread, drops stale entries and reloads the last remind set from
 * preferences. Price responses go through parsePriceRemindList and collectPriceDrops into
 * priceDropBooks and remindBooks, which refreshRemindState then trims against the live shelf from
 * BookshelfSyncManager. fetchRemindBooksPaged requests details in pages of up to twelve ids, each
 * response starting the next page, until a missing page ends the chain through the callback.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.AddShelfBookInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance whose lists are not guarded by one lock: some are changed on pool threads
 * and others on the UI thread, so changes need to keep to the thread that already touches each
 * list.
 */
public class PriceRemindManager {

    // Age in milliseconds after which a cached shelf entry is dropped
    public static final long CACHE_EXPIRE_MILLIS = 889032704L;
    public static final String URL_GET_BOOK_DETAIL = PluginRely.URL_BASE_PHP + "/zyapi/bookstore/getBookDetail?";
    public static final String URL_BOOK_DETAIL = PluginRely.URL_BASE_PHP + "/zybk/api/book/detail?";
    private static final String KEY_SWITCH_PRICE_REMIND = "key_switch_price_remind";
    private static final String KEY_PRICE_REMIND_SIGN_TIP_SHOW = "key_price_remind_sign_tip_show";
    private static final String KEY_LAST_PRICE_REMIND_BOOKS = "key_last_price_remind_books";
    public static final String INVALID_ID = "-1";
    /**
     * A drop counts only when (recorded price minus new price) divided by recorded price is
     * strictly above this value, so 50 to 40 (0.2) is ignored and 50 to 39 (0.22) is kept.
     */
    private final float DROP_RATIO_THRESHOLD = 0.2f;
    /**
     * Books per page when shelf entries or price-drop books are split for requests.
     */
    private final int PAGE_SIZE = 12;
    /**
     * Cap on pages, so at most 60 books (5 times 12) are ever paged; books past index 59 get no
     * page.
     */
    private final int MAX_PAGES = 5;
    /**
     * Page index to a subList view of shelfBookInfos, filled by fetchShelfPrices and read by
     * loadShelfPage.
     */
    private ConcurrentHashMap<Integer, List<AddShelfBookInfo>> shelfBookPages;
    /**
     * Every book whose price fell past the threshold, even when its tag was dismissed; this is
     * what listeners get and what fetchRemindBooksPaged pages.
     */
    private List<PriceRemindBook> priceDropBooks;
    /**
     * Page index to a subList view of priceDropBooks, used for the chained detail requests.
     */
    private ConcurrentHashMap<Integer, List<PriceRemindBook>> remindPagesMap;
    /**
     * Fresh detail records gathered by matchRemindBooks across all pages; cleared at the start of
     * each paged fetch.
     */
    private List<PriceRemindBook> matchedRemindBooks;
    /**
     * The subset of price drops whose remind tag may show on the shelf; refreshRemindState syncs
     * shelf items from it.
     */
    private List<PriceRemindBook> remindBooks;
    private String cacheFileName = "remindbookcache";
    private String cacheFilePath;
    private PriceRemindCallback callback;
    /**
     * Read from the Data.Charging.OrderUrl field by parseOrderUrl and used by openChargingPage.
     */
    private String orderUrl;
    /**
     * Interval in seconds between price checks; any value above zero means the feature is on, and
     * it is reloaded from preferences in isRemindSwitchOn.
     */
    private long remindSwitchTime = -1;
    /**
     * Time in seconds of the last check shouldCheckRemind allowed; starts at zero, so the first
     * call passes whenever the interval is below the current epoch seconds.
     */
    private long lastCheckTime = 0;
    /**
     * Message text from the last parsed price response, passed on to listeners.
     */
    private String msg;
    private String currentUserName;
    /**
     * Recorded shelf entries; a copy-on-write list, because pool threads and the UI thread iterate
     * it while entries are removed.
     */
    private CopyOnWriteArrayList<AddShelfBookInfo> shelfBookInfos;
    private boolean signTipShown = false;
    private List<PriceRemindListener> priceRemindListeners;
    private PriceRemindListener remindListener;
    /**
     * Remind set as last saved to preferences, compared against remindBooks to decide whether the
     * sign tip should show.
     */
    private List<PriceRemindBook> cachedRemindBooks;


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static PriceRemindManager INSTANCE = new PriceRemindManager();
    }

    private PriceRemindManager() {
    }

    public static PriceRemindManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Saves nothing when the cached set is empty, so clearing the remind set never overwrites the
     * previous value in preferences.
     */
    private synchronized void saveRemindBooksToPrefs() {
        if (cachedRemindBooks == null || cachedRemindBooks.size() <= 0) {
            return;
        }
        String jsStr = JSON.toJSONString(cachedRemindBooks);
        if (!TextUtils.isEmpty(jsStr)) {
            SPHelper.getInstance().setString(KEY_LAST_PRICE_REMIND_BOOKS, jsStr);
        }
    }

    /**
     * Serializes the whole shelf list to JSON and writes it to the per-user path set in initCache;
     * synchronized with loadShelfBookInfos so a read and a write never interleave.
     */
    private synchronized void saveShelfBookInfos() {
        if (shelfBookInfos != null) {
            String jsStr = JSON.toJSONString(shelfBookInfos);
            if (jsStr != null) {
                FILE.writeFileDecrypt(jsStr.getBytes(), cacheFilePath);
            }
        }
    }

    /**
     * Runs the save on the pool so callers on the UI thread never wait for file I/O.
     */
    private void saveShelfBookInfosAsync() {
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                PriceRemindManager.this.saveShelfBookInfos();
            }
        });
    }

    /**
     * Folds a price response into the shelf list: a book already present is refreshed with its
     * current price and the current time, and a new book is appended. Each matching entry is
     * updated, since the inner loop does not stop at the first hit. The list is saved at the end,
     * on the calling thread.
     */
    private void mergeShelfBooks(PriceRemindList parseBookList) {
        if (parseBookList == null || parseBookList.bookLists == null || parseBookList.bookLists.size() <= 0) {
            return;
        }
        if (shelfBookInfos == null) {
            shelfBookInfos = new CopyOnWriteArrayList<>();
        }

        int len = parseBookList.bookLists.size();

        for (int i = 0; i < len; i++) {
            PriceRemindBook remindBook = parseBookList.bookLists.get(i);
            boolean bRepeated = false;
            int len2 = shelfBookInfos.size();
            for (int j = 0; j < len2; j++) {
                AddShelfBookInfo shelfBookInfo = shelfBookInfos.get(j);
                if (shelfBookInfo.bookId == remindBook.bookId) {
                    // Passes the current price twice, the current time and true, so a later drop
                    // is measured against today's price.
                    shelfBookInfo.update(remindBook.bookId, remindBook.price, remindBook.feeUnit, remindBook.isAsset, System.currentTimeMillis(), remindBook.price, true);
                    bRepeated = true;
                }
            }

            if (!bRepeated) {
                AddShelfBookInfo addShelfBookInfo = new AddShelfBookInfo(remindBook.bookId, remindBook.price, remindBook.feeUnit, remindBook.isAsset, System.currentTimeMillis(), remindBook.price, true);
                shelfBookInfos.add(addShelfBookInfo);
            }
        }

        saveShelfBookInfos();
    }

    // Collects books whose price fell by more than the threshold ratio since they were added to the shelf
    private void collectPriceDrops(List<AddShelfBookInfo> bookInfoList, PriceRemindList parseBookList) {
        // With no bookLists nothing is added, but the caller's previous lists are left as they
        // are.
        if (bookInfoList == null || parseBookList == null || parseBookList.bookLists == null) {
            return;
        }
        msg = parseBookList.msg;

        if (remindBooks == null) {
            remindBooks = new ArrayList<>();
        }
        if (priceDropBooks == null) {
            priceDropBooks = new ArrayList<>();
        }

        int len1 = bookInfoList.size();
        int len2 = 0;

        for (int i = 0; i < len1; i++) {
            AddShelfBookInfo bookInfo = bookInfoList.get(i);

            // Entries with no positive recorded price are skipped, which also keeps the ratio
            // below from dividing by zero.
            if (bookInfo.price <= 0) {
                continue;
            }

            len2 = parseBookList.bookLists.size();

            for (int j = 0; j < len2; j++) {
                PriceRemindBook parseBook = parseBookList.bookLists.get(j);

                // Only books that are not assets and whose feeUnit is 10 are checked; the same id
                // on both sides is required.
                if ((bookInfo.bookId == parseBook.bookId) && !parseBook.isAsset && (parseBook.feeUnit == 10)) {
                    // Worked case: recorded 50 and new 35 gives 15/50 = 0.3, which passes, and
                    // remindPrice becomes 15; new 42 gives 0.16 and is skipped. A NaN price from a
                    // missing field makes the test false, so that book is counted as a drop.
                    if ((bookInfo.price - parseBook.price) / bookInfo.price <= DROP_RATIO_THRESHOLD) {
                        continue;
                    }
                    float remindPrice = bookInfo.price - parseBook.price;
                    parseBook.remindPrice = remindPrice;
                    parseBook.add2ShelfTime = bookInfo.time;
                    priceDropBooks.add(parseBook);
                    // When the tag was dismissed earlier, it comes back only if the price falls
                    // below curPrice, the last price shown. For example, with curPrice 35 a new
                    // price of 35 stays hidden but is still in priceDropBooks, while 30 shows the
                    // tag again.
                    if (!bookInfo.isCanShowRemindTag) {
                        bookInfo.isCanShowRemindTag = parseBook.price < bookInfo.curPrice;
                        if (!bookInfo.isCanShowRemindTag) {
                            continue;
                        }
                    }

                    remindBooks.add(parseBook);
                    // Moves the comparison point for the next check down to the price just shown.
                    bookInfo.curPrice = parseBook.price;
                }
            }
        }
    }

    /**
     * Posts one detail request for a page: the ids go comma-joined in the query, the signed user
     * name goes in the body, and the page number travels with the listener so the response can
     * request page+1. Ids that are zero or below are left out, and a null or empty page only hides
     * the progress dialog.
     */
    private void fetchBookDetails(List<PriceRemindBook> bookList, int page) {
        if (bookList != null && bookList.size() > 0) {
            Map<String, String> paramsMap = new ArrayMap<>();

            paramsMap.put("usr", Account.getInstance().getUserName());
            // Signs the map in place, so the user name has to be put in before this call.
            AccountHandler.signWithHash(paramsMap);

            Map<String, String> jsonParamsMap = new ArrayMap<>();


            StringBuilder sb = new StringBuilder();
            int len = bookList.size();

            for (int i = 0; i < len; i++) {
                PriceRemindBook pbook = bookList.get(i);

                if (pbook != null && pbook.bookId > 0) {
                    sb.append(pbook.bookId);

                    if (i != len - 1) {
                        sb.append(",");
                    }
                }
            }

            jsonParamsMap.put("bookIds", sb.toString());

            PluginRely.IPluginHttpListener httpListener = new BookListHttpListener(this, bookList, page);

            try {
                // Request errors are only logged; in that case the listener is never called and
                // the page chain stops here.
                PluginRely.postUrlString(false, PluginRely.appendURLParam(URL_BOOK_DETAIL + "bookIds=" + sb.toString()), httpListener, null, Util.getUrledParamStr(paramsMap, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PluginRely.hideProgressDialog();
        }
    }

    /**
     * Walks backwards so removing at index i leaves the indices still to be visited unchanged. An
     * entry is dropped when it is older than CACHE_EXPIRE_MILLIS or has no positive price.
     */
    private void removeExpiredShelfBooks() {
        if (shelfBookInfos == null || shelfBookInfos.size() <= 0) {
            return;
        }
        long currTime = System.currentTimeMillis();
        for (int i = shelfBookInfos.size() - 1; i >= 0; i--) {
            AddShelfBookInfo bookInfo = shelfBookInfos.get(i);

            if (currTime - bookInfo.time > CACHE_EXPIRE_MILLIS || bookInfo.price <= 0) {
                shelfBookInfos.remove(i);
            }
        }
    }

    /**
     * A malformed value leaves cachedRemindBooks null instead of failing; a missing key leaves it
     * as it was.
     */
    private synchronized void loadRemindBooksFromPrefs() {
        try {
            String jsStr = SPHelper.getInstance().getString(KEY_LAST_PRICE_REMIND_BOOKS, null);

            if (jsStr != null) {
                cachedRemindBooks = JSON.parseArray(jsStr, PriceRemindBook.class);
            }
        } catch (Exception e) {
            cachedRemindBooks = null;
        }
    }

    /**
     * Pulls Data.Charging.OrderUrl; a missing object leaves orderUrl unchanged, and a missing
     * field sets it to an empty string, which openChargingPage treats as nothing to open.
     */
    private void parseOrderUrl(String orderJsStr) {
        if (TextUtils.isEmpty(orderJsStr)) {
            return;
        }

        try {
            JSONObject rootObject = new JSONObject(orderJsStr);
            JSONObject bodyObject = rootObject.optJSONObject("Data");

            if (bodyObject == null) {
                return;
            }

            JSONObject chargingObject = bodyObject.optJSONObject("Charging");

            if (chargingObject == null) {
                return;
            }

            orderUrl = chargingObject.optString("OrderUrl");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input or a missing body. With a body but no bookLists array, it
     * returns a list whose bookLists is null, which every caller checks. A JSON error partway
     * through returns the books read so far.
     */
    final PriceRemindList parsePriceRemindList(String responseJsStr) {
        if (TextUtils.isEmpty(responseJsStr)) {
            return null;
        }

        PriceRemindList priceRemindList = null;

        try {
            JSONObject rootObject = new JSONObject(responseJsStr);
            JSONObject bodyObject = rootObject.optJSONObject("body");

            if (bodyObject == null) {
                return null;
            }

            priceRemindList = new PriceRemindList();
            priceRemindList.msg = bodyObject.optString("msg");

            JSONArray bookListsArray = bodyObject.optJSONArray("bookLists");

            if (bookListsArray != null && bookListsArray.length() > 0) {
                priceRemindList.bookLists = new ArrayList<>();
                int len = bookListsArray.length();

                for (int i = 0; i < len; i++) {
                    JSONObject bookObject = bookListsArray.optJSONObject(i);

                    if (bookObject != null) {
                        PriceRemindBook priceRemindBook = new PriceRemindBook();

                        priceRemindBook.bookId = bookObject.optInt("bookId");
                        priceRemindBook.bookName = bookObject.optString("bookName");
                        priceRemindBook.bookType = bookObject.optInt("bookType");
                        priceRemindBook.pic = bookObject.optString("pic");
                        priceRemindBook.isAsset = bookObject.optBoolean("isAsset");
                        priceRemindBook.feeUnit = bookObject.optInt("feeUnit");
                        priceRemindBook.author = bookObject.optString("author");
                        priceRemindBook.buyStr = bookObject.optString("buyStr");
                        priceRemindBook.readStr = bookObject.optString("readStr");
                        // optDouble yields NaN when price is absent, which then fails every
                        // comparison in collectPriceDrops and matchRemindBooks.
                        priceRemindBook.price = (float) bookObject.optDouble("price");
                        priceRemindBook.url = bookObject.optString("url");
                        priceRemindList.bookLists.add(priceRemindBook);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return priceRemindList;
    }

    /**
     * Finishes the shelf cycle when the requested page does not exist: it syncs shelf tags, saves
     * the shelf list in the background and hands priceDropBooks to listeners. An empty page map
     * reports an error instead.
     */
    private void loadShelfPage(int page) {
        if (shelfBookPages == null || shelfBookPages.size() == 0) {
            notifyListeners(false, null, null);
            return;
        }
        List<AddShelfBookInfo> pageBooks = shelfBookPages.get(page);

        if (pageBooks == null) {
            refreshRemindState();
            maybeFetchRemindBooks();
            saveShelfBookInfosAsync();
            notifyListeners(true, getPriceDropBooks(), msg);
        } else {
            onEmptyPage(pageBooks, page);
        }
    }

    private void openChargingPage() {
        if (TextUtils.isEmpty(orderUrl)) {
            return;
        }
        Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);

        intent.putExtra("start_from", 1);
        intent.putExtra("feeUrl", orderUrl);
        // 4096 is the request code the current activity gets back in its result.
        APP.getCurrActivity().startActivityForResult(intent, 4096);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Step of the detail chain run after each response. An absent page index ends the chain: the
     * callback gets onSuccess if any book was matched, otherwise onError with an empty message.
     * Otherwise the page is requested.
     */
    final void loadRemindPage(int page) {
        if (remindPagesMap == null || remindPagesMap.size() == 0) {
            notifyListeners(false, null, null);
            PluginRely.hideProgressDialog();
            return;
        }
        List<PriceRemindBook> pageBooks = remindPagesMap.get(page);

        if (pageBooks == null) {
            PluginRely.hideProgressDialog();
            if (matchedRemindBooks != null && matchedRemindBooks.size() > 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onError("");
                }
            }
        } else {
            fetchBookDetails(pageBooks, page);
        }
    }

    /**
     * Null entries are skipped; on failure, listeners get onError and the list and message are not
     * passed.
     */
    private void notifyListeners(boolean bSuccess, List<PriceRemindBook> priceRemindBooks, String msg) {
        if (priceRemindListeners != null && priceRemindListeners.size() > 0) {
            for (PriceRemindListener listener : priceRemindListeners) {
                if (listener != null) {
                    if (bSuccess) {
                        listener.onRemindBooksLoaded(priceRemindBooks, msg);
                    } else {
                        listener.onError();
                    }
                }
            }
        }
    }

    /**
     * Compares the new remind set with the one saved in preferences. An empty new set counts as
     * unchanged, and an empty saved set as changed. Otherwise both are sorted in their natural
     * order and their ids and prices are joined, for example ids 3,7 with prices 9.5,12.0 become
     * "3-7-" and "9.5-12.0-". Both lists are sorted in place as a side effect.
     */
    private boolean hasRemindBooksChanged() {
        if (remindBooks == null || remindBooks.size() == 0) {
            return false;
        }
        if (cachedRemindBooks == null || cachedRemindBooks.size() == 0) {
            return true;
        }
        if (remindBooks.size() != cachedRemindBooks.size()) {
            return true;
        }
        StringBuilder fetchedStrId = new StringBuilder();
        StringBuilder fetchedStrPrice = new StringBuilder();
        StringBuilder cachedStrId = new StringBuilder();
        StringBuilder cachedStrPrice = new StringBuilder();
        Collections.sort(remindBooks);
        int len1 = remindBooks.size();

        for (int i = 0; i < len1; i++) {
            PriceRemindBook remindBook = remindBooks.get(i);
            fetchedStrId.append(remindBook.bookId).append("-");
            fetchedStrPrice.append(remindBook.price).append("-");
        }
        Collections.sort(cachedRemindBooks);
        int len2 = cachedRemindBooks.size();

        for (int i = 0; i < len2; i++) {
            PriceRemindBook remindBook = cachedRemindBooks.get(i);
            cachedStrId.append(remindBook.bookId).append("-");
            cachedStrPrice.append(remindBook.price).append("-");
        }
        if (TextUtils.equals(fetchedStrId.toString(), cachedStrId.toString())
                && TextUtils.equals(fetchedStrPrice.toString(), cachedStrPrice.toString())) {
            return false;
        }
        return true;
    }

    /**
     * Linear scan of remindBooks by numeric id; empty or null gives false.
     */
    private boolean isRemindBook(int bookId) {
        if (remindBooks != null && remindBooks.size() > 0) {
            for (PriceRemindBook remindBook :
                    remindBooks) {
                if (bookId == remindBook.bookId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares string forms, since callers pass ids as strings while entries hold them as numbers.
     */
    private boolean isOnShelf(String bookId) {
        if (shelfBookInfos == null || shelfBookInfos.size() == 0) {
            return false;
        }

        for (int i = 0; i < shelfBookInfos.size(); i++) {
            if (TextUtils.equals(bookId, "" + shelfBookInfos.get(i).bookId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the added-to-shelf time onto each fresh record and works out the drop against the
     * original price, which is rebuilt as price plus remindPrice. With price 35 and remindPrice 15
     * the original is 50: a new price of 30 gives remindPrice 20, and 55 gives -1, which marks no
     * drop. Matches add to matchedRemindBooks without removing earlier ones.
     */
    final void matchRemindBooks(List<PriceRemindBook> bookList, PriceRemindList parseBookList) {
        if (bookList == null || parseBookList == null || parseBookList.bookLists == null) {
            return;
        }
        if (matchedRemindBooks == null) {
            matchedRemindBooks = new ArrayList<>();
        }
        int len = bookList.size();
        int len2 = 0;

        for (int i = 0; i < len; i++) {
            PriceRemindBook pbook = bookList.get(i);

            len2 = parseBookList.bookLists.size();
            for (int j = 0; j < len2; j++) {
                PriceRemindBook parseBook = parseBookList.bookLists.get(j);

                if (pbook.bookId == parseBook.bookId) {
                    parseBook.add2ShelfTime = pbook.add2ShelfTime;
                    if (parseBook.price >= pbook.price + pbook.remindPrice) {
                        parseBook.remindPrice = -1;
                    } else {
                        parseBook.remindPrice = (pbook.price + pbook.remindPrice) - parseBook.price;
                    }
                    matchedRemindBooks.add(parseBook);
                }
            }
        }
    }

    /**
     * Reads the file only while the list is null, so a list already in memory is never replaced. A
     * file that fails to parse is deleted and the list stays null; an empty array also leaves it
     * null.
     */
    private synchronized void loadShelfBookInfos() {
        if (shelfBookInfos == null) {
            String shelfBooksJsonStr = FILE.readDecrypt(cacheFilePath);
            LOG.D("readBookCache", shelfBooksJsonStr);

            if (shelfBooksJsonStr != null) {
                try {
                    List<AddShelfBookInfo> readAddShelfBookInfoList = JSON.parseArray(shelfBooksJsonStr, AddShelfBookInfo.class);

                    if (readAddShelfBookInfoList != null && readAddShelfBookInfoList.size() > 0) {
                        if (shelfBookInfos == null) {
                            shelfBookInfos = new CopyOnWriteArrayList<>();
                        }
                        shelfBookInfos.clear();
                        shelfBookInfos.addAll(readAddShelfBookInfoList);
                    }
                } catch (Exception e) {
                    shelfBookInfos = null;
                    FILE.delete(cacheFilePath);
                }
            }
        }
    }

    /**
     * A different user name discards the in-memory list and reloads it from that user's file.
     */
    public void setCurrentUser(String userName) {
        // The same name is ignored, so calling this again for the current user does not start
        // another reload.
        if (!TextUtils.equals(currentUserName, userName)) {
            currentUserName = userName;
            shelfBookInfos = null;
            initCache();
        }
    }

    public void setCallback(PriceRemindCallback callback) {
        this.callback = callback;
    }

    public void setRemindSwitchTime(long switchTime) {
        remindSwitchTime = switchTime;
        // Persisted so isRemindSwitchOn, which reads preferences, sees the new value.
        SPHelper.getInstance().setLong(KEY_SWITCH_PRICE_REMIND, switchTime);
    }

    public void setRemindListener(PriceRemindListener remindListener) {
        this.remindListener = remindListener;
    }

    public void setSignTipShown(boolean signTipShown) {
        this.signTipShown = signTipShown;
        SPHelper.getInstance().setBoolean(KEY_PRICE_REMIND_SIGN_TIP_SHOW, signTipShown);
    }

    /**
     * Makes the shelf items' remind tags match remindBooks, including books inside folders. It
     * then drops price-drop books no longer on the shelf, and remind books whose tag is no longer
     * set. Nothing happens while the shelf or priceDropBooks is empty.
     */
    public synchronized void refreshRemindState() {
        if (BookshelfSyncManager.getInstance().getShelfSize() <= 0 || priceDropBooks == null || priceDropBooks.size() <= 0) {
            return;
        }

        List<Integer> remindIds = new ArrayList<>();
        List<Integer> allIds = new ArrayList<>();
        int len = BookshelfSyncManager.getInstance().getShelfSize();

        for (int i = 0; i < len; i++) {
            BookshelfSyncManager.ShelfBean shelfBean = BookshelfSyncManager.getInstance().getShelfItem(i);

            if (shelfBean != null && shelfBean.item != null) {
                // type 2 is a folder holding several books
                if (shelfBean.item.type == 2) {
                    CopyOnWriteArrayList<BookShelfItem> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(shelfBean.item.name);
                    if (folderBooks != null && folderBooks.size() > 0) {
                        int folderLen = folderBooks.size();
                        for (int j = 0; j < folderLen; j++) {
                            BookShelfItem bookItem = folderBooks.get(j);
                            if (bookItem != null) {
                                allIds.add(bookItem.mBookId);
                                bookItem.mIsShowRemindTag = isRemindBook(bookItem.mBookId);
                                if (bookItem.mIsShowRemindTag) {
                                    remindIds.add(bookItem.mBookId);
                                }
                            }
                        }
                    }
                } else if (shelfBean.book != null) {
                    shelfBean.book.mIsShowRemindTag = isRemindBook(shelfBean.book.mBookId);
                    allIds.add(shelfBean.book.mBookId);

                    if (shelfBean.book.mIsShowRemindTag) {
                        remindIds.add(shelfBean.book.mBookId);
                    }
                }
            }
        }

        if (priceDropBooks != null && priceDropBooks.size() > 0) {
            // Pruning is skipped when no ids were collected, so a shelf whose items all lack book
            // data keeps every price drop.
            if (allIds.size() > 0) {
                for (int i = priceDropBooks.size() - 1; i >= 0; i--) {
                    if (!allIds.contains(priceDropBooks.get(i).bookId)) {
                        priceDropBooks.remove(i);
                    }
                }
            }
        }

        if (remindBooks != null && remindBooks.size() > 0) {
            // Likewise, an empty remindIds leaves remindBooks untouched, even when no shelf item
            // showed a tag.
            if (remindIds.size() > 0) {
                for (int i = remindBooks.size() - 1; i >= 0; i--) {
                    if (!remindIds.contains(remindBooks.get(i).bookId)) {
                        remindBooks.remove(i);
                    }
                }
            }
        }

        // Once the stored flag is true it stays true; an unset flag reads as true, so the first
        // run always shows the tip and snapshots the set.
        boolean bShowRemindSignTip = isSignTipShown() || hasRemindBooksChanged();

        setSignTipShown(bShowRemindSignTip);

        if (bShowRemindSignTip) {
            if (cachedRemindBooks == null) {
                cachedRemindBooks = new ArrayList<>();
            }
            cachedRemindBooks.clear();
            if (remindBooks != null && remindBooks.size() > 0) {
                cachedRemindBooks.addAll(remindBooks);
            }
            saveRemindBooksToPrefs();
        }
    }

    /**
     * Builds the per-user cache path as backup dir + "remindbookcache" + user name, where a null
     * user adds nothing. It nulls the list before the background load, because loadShelfBookInfos
     * reads only when the list is null. The pruning and preference load run in that order on the
     * same pool task.
     */
    public void initCache() {
        try {
            String backPath = PATH.getBackupDir();
            cacheFilePath = backPath + cacheFileName + (currentUserName == null ? "" : currentUserName);
            shelfBookInfos = null;
            ThreadPoolManager.execute2(new Runnable() {
                @Override
                public void run() {
                    loadShelfBookInfos();
                    removeExpiredShelfBooks();
                    loadRemindBooksFromPrefs();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LOG.D("readBookCache", e.getMessage());
        }
    }

    public boolean isRemindSwitchOn() {
        // Defaults to 0, so a user who never set the switch is treated as off.
        remindSwitchTime = SPHelper.getInstance().getLong(KEY_SWITCH_PRICE_REMIND, 0);
        return remindSwitchTime > 0;
    }

    /**
     * Removal from the shelf list and the file write happen on a pool thread. Pruning of the
     * remind lists, the tag refresh and the listener update are then posted to the UI thread, with
     * ids matched by string form. Any exception is only logged.
     */
    public void removeBooksFromShelf(final List<String> bookIds) {
        if (bookIds == null || bookIds.size() == 0) {
            return;
        }

        if (shelfBookInfos == null || shelfBookInfos.size() == 0) {
            return;
        }
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    // Backwards so a removal at i does not shift the entries not yet checked.
                    for (int i = shelfBookInfos.size() - 1; i >= 0; i--) {
                        AddShelfBookInfo bookInfo = shelfBookInfos.get(i);
                        for (int j = 0, len = bookIds.size(); j < len; j++) {
                            if (!TextUtils.isEmpty(bookIds.get(j)) && TextUtils.equals(String.valueOf(bookInfo.bookId), bookIds.get(j))) {
                                shelfBookInfos.remove(i);
                            }
                        }
                    }
                    saveShelfBookInfos();
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (remindBooks != null && remindBooks.size() > 0) {
                                for (int i = remindBooks.size() - 1; i >= 0; i--) {
                                    if (bookIds.contains(remindBooks.get(i).bookId + "")) {
                                        remindBooks.remove(i);
                                    }
                                }
                            }

                            if (priceDropBooks != null && priceDropBooks.size() > 0) {
                                for (int i = priceDropBooks.size() - 1; i >= 0; i--) {
                                    if (bookIds.contains(priceDropBooks.get(i).bookId + "")) {
                                        priceDropBooks.remove(i);
                                    }
                                }
                            }

                            if (cachedRemindBooks != null && cachedRemindBooks.size() > 0) {
                                for (int i = cachedRemindBooks.size() - 1; i >= 0; i--) {
                                    if (bookIds.contains(cachedRemindBooks.get(i).bookId + "")) {
                                        cachedRemindBooks.remove(i);
                                    }
                                }
                            }
                            refreshRemindState();
                            maybeFetchRemindBooks();
                            notifyListeners(true, remindBooks, "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps a single id so it goes through the same background path as a batch removal.
     */
    public void removeBookFromShelf(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        List<String> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        removeBooksFromShelf(bookIds);
    }

    public void notifyListenersRefresh() {
        notifyListeners(true, null, null);
    }

    /**
     * Works in seconds against remindSwitchTime and records the time only when it passes. With an
     * interval of 3600 and the last check at 1000, a call at 4700 passes (3700 > 3600) and one at
     * 4500 does not.
     */
    public boolean shouldCheckRemind() {
        long currTime = System.currentTimeMillis() / 1000;

        if (currTime - lastCheckTime > remindSwitchTime) {
            lastCheckTime = currTime;
            return true;
        }
        return false;
    }

    public void maybeFetchRemindBooks() {
        // Acts only when the stored sign-tip flag is false.
        if (!isSignTipShown()) {
            resetState();
        }
    }

    public void resetState() {

    }

    /**
     * Splits priceDropBooks into pages and starts the chain at page 0. With 30 books that is pages
     * 0 and 1 of twelve plus page 2 holding the last six; with 5 books, one page of five; with 100
     * books, five full pages, and the rest are not requested. A null list returns at once, and an
     * empty one ends up hiding the dialog.
     */
    public void fetchRemindBooksPaged() {

        int size = 0;
        List<PriceRemindBook> priceDropBooks = getPriceDropBooks();

        if (priceDropBooks == null) {
            return;
        }

        if (remindPagesMap == null) {
            remindPagesMap = new ConcurrentHashMap<>();
        }

        remindPagesMap.clear();
        size = priceDropBooks.size();

        int pages = Math.min(size / PAGE_SIZE, MAX_PAGES);

        for (int i = 0; i < pages; i++) {
            // Pages are subList views of the live list, so priceDropBooks must not change size
            // while the chain runs.
            remindPagesMap.put(i, getPriceDropBooks().subList(i * PAGE_SIZE, (i + 1) * PAGE_SIZE));
        }

        // The remainder page is keyed by the map's size, which equals pages here because keys 0 to
        // pages-1 were just filled.
        if (pages < MAX_PAGES && size % PAGE_SIZE > 0) {
            remindPagesMap.put(remindPagesMap.size(), getPriceDropBooks().subList(pages * PAGE_SIZE, getPriceDropBooks().size()));
        }

        if (matchedRemindBooks != null) {
            matchedRemindBooks.clear();
        }

        PluginRely.showProgressDialog("加载中...");
        // A missing page 0 (no books) reaches fetchBookDetails as null, which only hides the
        // dialog shown just above.
        fetchBookDetails(remindPagesMap.get(0), 0);
    }

    /**
     * Removes the book from remindBooks and, only if it was there, clears its shelf entry's flag.
     * A cleared flag means collectPriceDrops shows the tag again only after a further fall below
     * curPrice. Nothing happens while the shelf list is empty.
     */
    public void dismissRemindTag(int bookId) {
        if (shelfBookInfos == null || shelfBookInfos.size() == 0) {
            return;
        }

        boolean bRemoved = false;
        int len = 0;

        if (remindBooks != null && remindBooks.size() > 0) {
            len = remindBooks.size();
            for (int i = len - 1; i >= 0; i--) {
                if (remindBooks.get(i).bookId == bookId) {
                    remindBooks.remove(i);
                    bRemoved = true;
                }
            }
        }

        if (bRemoved) {
            for (AddShelfBookInfo bookInfo :
                    shelfBookInfos) {
                if (bookInfo.bookId == bookId) {
                    bookInfo.isCanShowRemindTag = false;
                }
            }

            saveShelfBookInfosAsync();
        }
    }

    /**
     * Sorts the live list in place and returns it rather than a copy; null when nothing matched.
     */
    public List<PriceRemindBook> getRemindBooks() {
        if (matchedRemindBooks != null && matchedRemindBooks.size() > 0) {
            Collections.sort(matchedRemindBooks);
            return matchedRemindBooks;
        }
        return null;
    }

    public void onEmptyPage(List<AddShelfBookInfo> pageBooks, int page) {
        if (pageBooks == null || pageBooks.size() > 0) {
            return;
        }
    }

    public List<PriceRemindBook> getPriceDropBooks() {
        return priceDropBooks;
    }

    public boolean isSignTipShown() {
        // Reads preferences each call with a default of true, so the field always mirrors storage.
        this.signTipShown = SPHelper.getInstance().getBoolean(KEY_PRICE_REMIND_SIGN_TIP_SHOW, true);
        return signTipShown;
    }

    /**
     * Drops every listener and saves the shelf list in the background.
     */
    public void clearListeners() {
        if (priceRemindListeners != null) {
            priceRemindListeners.clear();
            priceRemindListeners = null;
        }
        saveShelfBookInfosAsync();
    }

    /**
     * Requests the read URL for one book with the given dk and the current user, and shows a
     * loading dialog until an event arrives. On event 5 with a String body, code 0 hands body to
     * the JavaScript command bridge and code 50000 opens login. Any other code shows the server
     * message, or a generic error when it is empty. Events -1 and 0 show the generic error.
     */
    public void openBookPurchase(final Activity activity, String bookId, String dk) {
        StringBuilder feeUrl = new StringBuilder(URL.URL_READ_BOOK)
                .append("?dk=").append(dk)
                .append("&usr=").append(PluginRely.getUserName());

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object arg1, Object... args) {

                switch (event) {
                    case -1:
                    case 0: {
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast(activity.getString(R.string.chapter_page_load_error));
                    }
                    break;
                    case 5: {
                        PluginRely.hideProgressDialog();

                        // Skipped when the activity is gone or finishing, so no toast or login
                        // opens over a closed screen.
                        if (activity != null && !activity.isFinishing() && arg1 != null && arg1 instanceof String) {
                            try {
                                JSONObject jsonObjBook = new JSONObject(arg1.toString());
                                int code = jsonObjBook.optInt("code");
                                String msg = jsonObjBook.optString("msg");

                                if (code == 0) {
                                    PluginRely.invokeJavascriptActionDoCommend(jsonObjBook.optString("body"));
                                } else if (code == 50000) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (activity != null && !activity.isFinishing()) {
                                                PluginRely.login(activity);
                                            }
                                        }
                                    });
                                } else {
                                    PluginRely.showToast(TextUtils.isEmpty(msg) ? activity.getString(R.string.chapter_page_load_error) : msg);
                                }
                            } catch (JSONException e) {
                                PluginRely.showToast(activity.getString(R.string.chapter_page_load_error));
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        };
        PluginRely.showProgressDialog("加载中...");
        PluginRely.getUrlString(false, PluginRely.appendURLParam(feeUrl.toString()), httpListener, null);
    }

    public void onEmptyShelfIds(List<String> bookIds) {
        if (bookIds == null || bookIds.size() > 0) {
            return;
        }
    }

    /**
     * Only a book not already in the shelf list is passed on, as a one-item list.
     */
    public void addShelfBookIfMissing(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (!isOnShelf(bookId)) {
            List<String> bookIds = new ArrayList<>();
            bookIds.add(bookId);
            onEmptyBookIds(bookIds);
        }
    }

    /**
     * Starts a shelf price cycle only when the switch is on, the check interval has passed, the
     * network type is not -1 and the shelf list has entries. isRemindSwitchOn runs first, so
     * shouldCheckRemind compares against the freshly loaded interval. Paging follows the same
     * twelve-by-five rule as fetchRemindBooksPaged, and the previous price-drop and remind results
     * are cleared before page 0 is handed on.
     */
    public void fetchShelfPrices() {
        if (!isRemindSwitchOn() || !shouldCheckRemind() || PluginRely.getNetTypeImmediately() == -1) {
            return;
        }
        if (shelfBookInfos == null || shelfBookInfos.size() == 0) {
            return;
        }
        if (shelfBookPages == null) {
            shelfBookPages = new ConcurrentHashMap<>();
        }
        shelfBookPages.clear();
        msg = null;
        int size = shelfBookInfos.size();

        int pages = Math.min(size / PAGE_SIZE, MAX_PAGES);

        for (int i = 0; i < pages; i++) {
            // Pages are views of the copy-on-write list, so they must be used before the list
            // changes.
            shelfBookPages.put(i, shelfBookInfos.subList(i * PAGE_SIZE, (i + 1) * PAGE_SIZE));
        }

        if (pages < MAX_PAGES && size % PAGE_SIZE > 0) {
            shelfBookPages.put(shelfBookPages.size(), shelfBookInfos.subList(pages * PAGE_SIZE, shelfBookInfos.size()));
        }
        if (remindBooks != null) {
            remindBooks.clear();
        }

        if (priceDropBooks != null) {
            priceDropBooks.clear();
        }
        onEmptyPage(shelfBookPages.get(0), 0);
    }

    public void onEmptyBookIds(List<String> bookIds) {
        if (bookIds == null || bookIds.size() > 0) {
            return;
        }
    }

    /**
     * Ignores a listener that is already registered, so each one is notified once per event.
     */
    public void addPriceRemindListener(PriceRemindListener listener) {
        if (priceRemindListeners == null) {
            priceRemindListeners = new ArrayList<>();
        }

        if (!priceRemindListeners.contains(listener)) {
            priceRemindListeners.add(listener);
        }
    }

    public interface PriceRemindCallback {
        void onSuccess();

        void onError(String msg);
    }

    public interface PriceRemindListener {
        void onRemindBooksLoaded(List<PriceRemindBook> remindBooks, String msg);

        void onError();
    }

    /**
     * Carries the page and its book list through one detail request, so the response can be
     * matched to that page and the next page requested. Parsing runs on the thread that delivers
     * the event, and matching and paging run on the UI thread.
     */
    static class BookListHttpListener implements PluginRely.IPluginHttpListener {
        final PriceRemindManager manager;
        final List list;
        final int page;

        BookListHttpListener(PriceRemindManager priceRemindManager, List list, int page) {
            this.manager = priceRemindManager;
            this.list = list;
            this.page = page;
        }

        @Override
        public <T> void onHttpEvent(int event, final Object body, Object... params) {
            switch (event) {
                case 5:
                    // A non-String body is ignored, and then nothing runs the next page, so the
                    // chain stops with the dialog still shown.
                    if (body != null && body instanceof String) {
                        PriceRemindList parseBookList = manager.parsePriceRemindList((String) body);
                        PluginRely.runOnUiThread(new ParseResultRunnable(this, parseBookList));

                    }
                    break;
                case -1:
                case 0:

                    // A failed page is skipped and the chain moves on, so one bad response does
                    // not stop the later pages.
                    PluginRely.runOnUiThread(new NextPageRunnable(this));
                    break;
                default:
                    break;
            }
        }


        /**
         * Moves to page+1 without matching anything; loadRemindPage ends the chain once no such
         * page exists.
         */
        static class NextPageRunnable implements Runnable {
            final BookListHttpListener listener;

            NextPageRunnable(BookListHttpListener bookListHttpListener) {
                this.listener = bookListHttpListener;
            }

            @Override
            public void run() {
                if (listener.page >= 0) {
                    listener.manager.loadRemindPage(listener.page + 1);
                } else {
                    PluginRely.hideProgressDialog();
                }
            }
        }

        /**
         * Merges one page's parsed records into matchedRemindBooks, then asks for page+1. A null
         * parse result is ignored by matchRemindBooks, so the chain still advances.
         */
        static class ParseResultRunnable implements Runnable {
            final BookListHttpListener listener;

            final PriceRemindList parsed;

            ParseResultRunnable(BookListHttpListener bookListHttpListener, PriceRemindList priceRemindList) {
                this.listener = bookListHttpListener;
                this.parsed = priceRemindList;
            }

            @Override
            public void run() {
                listener.manager.matchRemindBooks(listener.list, parsed);
                if (listener.page >= 0) {
                    listener.manager.loadRemindPage(listener.page + 1);
                } else {
                    PluginRely.hideProgressDialog();
                }
            }
        }
    }
}
