package com.torbedor.iReader.ui.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.ChargingInfo;
import com.torbedor.iReader.core.valviVio.bean.DownloadInfo;
import com.torbedor.iReader.core.valviVio.bean.FeeButton;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.Fetcher.BookCallbacks;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The presenter of the reading screen: the book's details and reading settings from the backend,
 * the chapter orders of paid books (cached by book and chapter), the reading state (started,
 * pages turned, the chapter read through), and copying and sharing the page.
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    private static final String TAG = "BookBrowserPresenter";

    /** Chapter orders by book id + chapter id. */
    public static HashMap<String, ReadOrder> readOrderMap = new HashMap<>();

    /** How the open book is sold: 0 free, otherwise by chapter or whole book (10). */
    public int feeUnit;
    /** The chapter being read has a preview to fetch before its order. */
    public boolean needPreRead;
    /** How chapters are unlocked by reward (0 none). */
    public int rewardMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean readingStarted;
    private int pagesTurned;
    private int lastChapter = -1;
    private JSONObject bookDetail;
    private int rating;

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    private AbsBook book() {
        return isViewAttached() ? getView().book : null;
    }

    // ---- the book ----

    /** A book is being opened: its row, the chapter it opens at and its file type. */
    public void loadBook(BookItem item, int chapterIndex, String fileType) {
        lastChapter = chapterIndex;
        pagesTurned = 0;
        LOG.I(TAG, "loadBook " + (item == null ? "" : item.mName) + " chapter " + chapterIndex + " " + fileType);
    }

    public void onBookOpened() {
        pagesTurned = 0;
    }

    public void setReadingStarted(boolean started) {
        readingStarted = started;
    }

    public boolean isReadingStarted() {
        return readingStarted;
    }

    public String getBookName() {
        AbsBook book = book();
        return book == null || book.getBookItem() == null ? "" : book.getBookItem().mName;
    }

    /** The key the reading page is reported under: the book id. */
    public String getPageKey() {
        AbsBook book = book();
        return book == null || book.getBookItem() == null ? "" : String.valueOf(book.getBookItem().mBookID);
    }

    /** The details of the book kept by the backend; local books (no id) have none. */
    public void loadBookInfo() {
        AbsBook book = book();
        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
            requestBookDetail(String.valueOf(book.getBookItem().mBookID), false);
        }
    }

    public void requestBookDetail(String bookId, boolean refresh) {
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId) || (bookDetail != null && !refresh)) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object obj) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                try {
                    JSONObject json = new JSONObject((String) obj);
                    JSONObject body = json.optJSONObject("body");
                    handler.post(() -> bookDetail = body != null ? body : json);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL1 + bookId));
    }

    public JSONObject getBookDetail() {
        return bookDetail;
    }

    /** The reading settings of the backend; the reader's own settings stay in ConfigMgr. */
    public void requestReadConfig() {
    }

    public void requestAdStrategy(boolean refresh) {
    }

    public void requestGoldTask() {
    }

    public void onToufangBookOpen(String bookId) {
    }

    // ---- reading ----

    public void onPageChanged(int chapterIndex) {
        pagesTurned++;
        lastChapter = chapterIndex;
    }

    public int getPagesTurned() {
        return pagesTurned;
    }

    public void onTurnPage(int direction, boolean chapterEnd, boolean adPage, int animType, int baseX, boolean ttsFollows) {
    }

    /** The reader left after reading the chapter through. */
    public void onReadExit(String bookId) {
        LOG.I(TAG, "read exit " + bookId + " at chapter " + lastChapter);
    }

    /** Share of the chapter (1-based) before the page shown, 0..1. */
    public float getChapterProgress(int chapter) {
        LayoutCore core = isViewAttached() ? getView().layoutCore : null;
        if (core == null || core.getChapIndexCur() + 1 != chapter) {
            return 0;
        }
        return core.getPageMinPercentInChapter();
    }

    public float getChapterRemainRatio(int chapter) {
        LayoutCore core = isViewAttached() ? getView().layoutCore : null;
        if (core == null || core.getChapIndexCur() + 1 != chapter) {
            return 0;
        }
        return 1f - core.getPageMaxPercentInChapter();
    }

    /** The page's text goes to the clipboard. */
    public void copyContent() {
        LayoutCore core = isViewAttached() ? getView().layoutCore : null;
        if (core == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) APP.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("page", core.getPageContent()));
            APP.showToast("\u5df2\u590d\u5236");
        }
    }

    /** Shares the book's name and the page's text through the system's share sheet. */
    public void shareBook() {
        if (!isViewAttached() || getView().getActivity() == null) {
            return;
        }
        LayoutCore core = getView().layoutCore;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "\u300a" + getBookName() + "\u300b" + (core == null ? "" : "\n" + core.getPageContent()));
        getView().getActivity().startActivity(Intent.createChooser(intent, getBookName()));
    }

    public void submitRating(int rating) {
        this.rating = rating;
    }

    // ---- paid chapters: orders are kept by book and chapter ----

    public boolean isFreeWithStoreInfo(String bookId, int chapter) {
        return feeUnit == 0;
    }

    /**
     * The fee page of a chapter the device does not hold (asked by the engine, off the main
     * thread): the chapter's order from the backend, kept by book and chapter, on the page's order
     * form (area 1024) or, for a locked chapter, its unlock form (1025 when coins unlock it too, else
     * 1026); null for a free chapter or
     * when no order came.
     */
    public JNIHtmlItem loadFeeHtml(String bookId, int chapter) {
        JSONObject body = getBody(URL.URL_CHAP_FEE + "?bid=" + bookId + "&cid=" + chapter);
        if (body == null || body.optBoolean("free", true)) {
            return null;
        }
        ReadOrder order = new ReadOrder();
        JSONObject lock = body.optJSONObject("lock");
        if (body.optInt("pageType") == ReadOrder.PAGE_LOCK && lock != null) {
            order.pageType = ReadOrder.PAGE_LOCK;
            order.lockInfo = new LockInfo();
            order.lockInfo.orderId = lock.optString("orderId");
            order.lockInfo.unLockCountVideo = lock.optBoolean("unLockCountVideo");
            order.lockInfo.largessBtnStr = lock.optString("largessBtnStr");
            order.lockInfo.goldNum = lock.optInt("goldNum");
            order.lockInfo.amount = lock.optInt("amount");
        }
        order.mFeePreInfo = new FeePreInfo();
        order.mFeePreInfo.mAmount = body.optString("amount");
        JSONArray buttons = body.optJSONArray("buttons");
        order.mFeePreInfo.mFeeButtons = new FeeButton[buttons == null ? 0 : buttons.length()];
        for (int i = 0; i < order.mFeePreInfo.mFeeButtons.length; i++) {
            FeeButton button = new FeeButton();
            button.mName = buttons.optJSONObject(i).optString("name");
            button.mType = buttons.optJSONObject(i).optString("type");
            button.mUrl = buttons.optJSONObject(i).optString("url");
            order.mFeePreInfo.mFeeButtons[i] = button;
        }
        order.downloadInfo = new DownloadInfo();
        order.downloadInfo.bookId = Integer.parseInt(bookId);
        order.downloadInfo.chapterId = chapter;
        order.chargingInfo = new ChargingInfo();
        order.chargingInfo.showAd = body.optBoolean("showAd", true);
        order.timeStamp = System.currentTimeMillis();
        readOrderMap.put(bookId + chapter, order);
        // the reader takes the order that came (90071: the chapter's ads as it says, the cache)
        if (isViewAttached()) {
            getView().getHandler().obtainMessage(90071, order).sendToTarget();
        }
        return new JNIHtmlItem(!order.isLockPage() ? 1024 : order.lockInfo.goldNum > 0 ? 1025 : 1026);
    }

    /** The "body" of the backend's answer, fetched on this thread; null without one. */
    private static JSONObject getBody(String url) {
        final String[] reply = new String[1];
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object obj) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                reply[0] = (String) obj;
            }
        });
        channel.getUrlStringSync(URL.appendURLParam(url), null);
        try {
            return reply[0] == null ? null : new JSONObject(reply[0]).optJSONObject("body");
        } catch (Exception e) {
            return null;
        }
    }

    public void loadFeeHtml(int chapter) {
    }

    public void reloadFee(String bookId, int chapter) {
        readOrderMap.remove(bookId + chapter);
    }

    public void loadChapterOrder(String path, ResultCallback callback) {
        if (callback != null) {
            callback.onResult(-1);
        }
    }

    public void loadOrderPage(String bookId, int chapter) {
    }

    public void requestReadOrder(String bookId, int chapter) {
    }

    public void loadChapPreRead(String bookId, ReadOrder order) {
        needPreRead = false;
    }

    public void openChapter(String bookId, int chapter) {
        LayoutCore core = isViewAttached() ? getView().layoutCore : null;
        if (core != null) {
            core.onGotoChap(chapter);
        }
    }

    public void refreshComments(boolean refresh) {
    }

    /** How the book is sold (its fee info), from the backend, handed to the reading screen. */
    public void fetchPushBook(String key, String viewType, BookCallbacks.BookFetchCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object obj) -> {
            if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                return;
            }
            try {
                JSONObject body = new JSONObject((String) obj).optJSONObject("body");
                if (body == null) {
                    return;
                }
                FeeInfo info = new FeeInfo();
                info.feeUnit = body.optInt("feeUnit");
                info.isAsset = body.optBoolean("isAsset");
                info.setPayType(body.optInt("payType"));
                handler.post(() -> {
                    feeUnit = info.feeUnit;
                    if (callback != null) {
                        callback.onFeeInfo(info);
                        callback.onComplete();
                    }
                });
            } catch (Exception e) {
                LOG.e(e);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_FEE + "?bid=" + key));
    }

    public void onNewUserRmbClick(androidx.fragment.app.FragmentActivity activity, Object data, Object task) {
    }

    public void playAudio(BookBrowserAudioBean bean, boolean play) {
    }

    public void reportTimeChallengeExpose(Object challenge) {
    }

    public void setChallengeTime(Object time) {
    }

    public void trackChallengeClick(Object challenge) {
    }

    /** The answer of a request: 0 when it succeeded. */
    public interface ResultCallback {
        void onResult(int result);
    }
}
