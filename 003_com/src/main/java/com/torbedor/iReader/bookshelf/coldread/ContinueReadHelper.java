/*
 * Keeps static flags for the continue-reading feature and picks which history record to resume,
 * opening it in the reader or through TTS. Callers change state through onRealReadChanged,
 * setTtsActive and the other setters, and canOpenColdRead combines coldReadBlocked with
 * realReadStarted. The experiment flow starts at requestColdStart, which sets coldStartRequested.
 * runAbTestOpen clears that flag, reads the latest history record, filters it by experiment group
 * and passes any survivor to openBookForAbTest. The selection helpers query ReadHistoryDao for the
 * current account and rank records either by finish state or by per-book read seconds from
 * TaskDBAdapter, while two request helpers sign parameters and fetch config or recommendations
 * through PluginRely.getUrlString.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.guaman.book.BookPathHelper;
import com.dj.guaman.cover.CoverFileHelper;
import com.dj.guaman.history.ReadHistoryDao;
import com.dj.guaman.net.UrlParams;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.Entrance.BookOpenRely;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.TtsControl;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.read.history.model.ReadHistoryBean;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.TtsPlayer;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 继续阅读帮助类：
 *
 * 1. 管理继续阅读悬浮窗所需的设备参数（顶部/底部边界）；
 * 2. 持有与继续阅读相关的全局状态（是否已开书、TTS 状态、AB 试验状态等）；
 * 3. 选择继续阅读的历史记录、AB 试验冷启动开书，并请求继续阅读相关接口。
 */
public class ContinueReadHelper {

    // ==================== 状态字段 ====================
    /** 冷启动请求标记：requestColdStart 置 true，runAbTestOpen 置 false */
    public static volatile boolean coldStartRequested;
    public static boolean readerVisible;
    /**
     * When true, canOpenColdRead returns false whatever realReadStarted holds.
     */
    public static boolean coldReadBlocked;
    /** 开书成功后置 true */
    public static boolean realReadStarted;

    /**
     * Prefix of the per-book, per-day preference key built in isTodayClicked and markTodayClicked;
     * the book id and the formatted date are appended to it.
     */
    public static final String TODAY_CLICKED_KEY = "SP_KEY_TODAY_CLICKED";

    /**
     * Set by initDeviceParams once the floating window's top and bottom bounds have been computed.
     */
    public static boolean deviceParamsReady;
    /**
     * Written only by setTtsActive; turning it on also hides the floating window.
     */
    private static boolean ttsActive;

    // ==================== 常量与配置字段 ====================
    public static final String CONTINUE_READ_AB_KEY = "continue_read_ab";
    public static final int FIVE_MINUTES_SECONDS = 300;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_TWO = 2;
    /**
     * Plain flag read and written only through isReadRecordFlag and setReadRecordFlag.
     */
    private static boolean readRecordFlag;
    public static int continueMode = 2;
    public static int changeBooksVersion;
    public static String coldOpenTag = "coldOpenRecBook";
    public static int readMode;
    public static final int ONE_HOUR_SECONDS = 3600;
    /** 置 true 后福利页不再返回继续阅读书籍 */
    public static boolean welfareReadDone;
    /**
     * Held only for isAbTestActive; nothing in runAbTestOpen reads or sets it.
     */
    private static boolean abTestActive;
    public static final String LOG_TAG = "ContinueRead";

    /**
     * Value that resetReadMode copies into readMode.
     */
    public static int defaultReadMode = 1;

    /** AB 试验开书后 500ms 内为 true */
    public static boolean abOpenInProgress;

    // ==================== 可开启判断 ====================

    public static boolean canOpenColdRead() {
        // Both flags must be false: a blocked cold read or a book that has already been opened for
        // real suppresses it.
        return !coldReadBlocked && !realReadStarted;
    }

    // ==================== 设备参数管理 ====================

    public static void resetReadMode() {
        readMode = defaultReadMode;
    }

    /**
     * Computes the bounds the floating window may move within, then marks the device params ready.
     * Negative heights are clamped to 0 first, so a negative reading never shrinks either bound.
     */
    public static void initDeviceParams(int bottomNavHeight, int topStatusHeight) {
        if (bottomNavHeight < 0) bottomNavHeight = 0;
        if (topStatusHeight < 0) topStatusHeight = 0;
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "冷启动初始化设备参数：底部导航高度是：" + bottomNavHeight + "--顶部状态栏高度是：" + topStatusHeight);
        }
        // Top bound is the status bar height plus 96 dp (52 + 44) converted to pixels. For
        // example, a 0 px status bar gives just the converted 96 dp.
        FloatingLayout.minTop = topStatusHeight + Util.dipToPixel2(52 + 44);
        // Bottom space adds the navigation bar height to FloatingLayout.DEFAULT_WIDTH.
        FloatingLayout.bottomSpace = bottomNavHeight + FloatingLayout.DEFAULT_WIDTH;
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "冷启动初始化设备参数：顶部边界：" + FloatingLayout.minTop + "--底部边界：" + FloatingLayout.getBottomSpace());
        }
        deviceParamsReady = true;
        // The float helper is configured with the short-component switch, which returns false
        // here.
        FloatWindowHelper.getInstance().setConfig(isShortComponentEnabled());
    }

    // ---- 外部功能开关 ----

    public static boolean isFloatingBookEnabled() {
        // Fixed at false, so showFloatingForBook never refreshes the window.
        return false;
    }

    public static boolean isShortComponentEnabled() {
        // Fixed at false, so initDeviceParams configures the helper with false and
        // onRealReadChanged skips the onStop call.
        return false;
    }

    public static boolean isReadRecordFlag() {
        return readRecordFlag;
    }

    public static void setReadRecordFlag(boolean enabled) {
        readRecordFlag = enabled;
    }

    // ==================== 阅读启动监听 ====================

    public static void onRealReadChanged(boolean readStarted) {
        // Stored before the broadcast, so any receiver that checks canOpenColdRead already sees
        // false.
        realReadStarted = readStarted;
        if (readStarted) {
            // Only a start (true) is announced; passing false just clears the flag and sends no
            // broadcast.
            Intent intent = new Intent();
            intent.setAction("action_has_real_read");
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "开书成功，准备关闭继续阅读");
            }
            // Local broadcast with action action_has_real_read, delivered only to receivers inside
            // this app process.
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            if (isShortComponentEnabled()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(LOG_TAG, "开书成功，切换为短组件");
                }
                FloatWindowHelper.getInstance().onStop();
            }
        }
    }

    // ==================== 冷启动 / 悬浮显示开关 ====================

    public static void showFloatingForBook(BookItem bookItem) {
        // Null items and cartoon books are ignored even when floating mode is on.
        if (isFloatingBookEnabled() && bookItem != null && !bookItem.isCartoon()) {
            FloatWindowHelper.getInstance().refreshBook(bookItem);
        }
    }

    public static void requestColdStart() {
        // Flag is set before the app message is sent; runAbTestOpen clears it again.
        coldStartRequested = true;
        APP.sendEmptyMessage(920054);
    }

    // ==================== TTS 状态 ====================

    public static void setTtsActive(boolean active) {
        ttsActive = active;
        if (active) {
            // Starting TTS hides the floating window; stopping TTS only clears the flag and does
            // not show the window again.
            FloatWindowHelper.getInstance().setFloatShown(false);
        }
    }

    public static boolean isTtsActive() {
        return ttsActive;
    }

    public static void setAbTestActive(boolean active) {
        abTestActive = active;
    }

    public static boolean isAbTestActive() {
        return abTestActive;
    }

    public static void runAbTestOpen() {
        // Cleared first, so the request counts as consumed even when one of the early returns
        // below fires.
        coldStartRequested = false;

        // With no experiment value, nothing is opened.
        String abTestValue = ABTestUtil.getHistoryBookOpenValue();
        if (TextUtils.isEmpty(abTestValue)) {
            LOG.D(LOG_TAG, "abTestOpenBook: abTestValue is empty");
            return;
        }

        // Only the single latest record is considered; older entries are never tried as a fallback
        // here.
        ReadHistoryModel readHistoryModel = getLatestReadHistory();
        if (readHistoryModel == null) {
            LOG.D(LOG_TAG, "abTestOpenBook: readHistoryModel is null");
            return;
        }

        LOG.D(LOG_TAG, "abTestOpenBook: abTestValue:" + abTestValue + ", readHistoryModel:" + readHistoryModel);

        // Records last read via TTS, listen or album entries, short plays and cartoons are never
        // auto-opened, whatever the group.
        if ("true".equals(readHistoryModel.isLastReadStatusTTS) || readHistoryModel.isTingOrAlbum()
                || readHistoryModel.isShortPlay() || readHistoryModel.isCartoon()) {
            LOG.D(LOG_TAG, "abTestOpenBook:第一本历史记录为tts或者听书或者短剧或漫画");
            return;
        }

        BookItem bookItem = DBAdapter.getInstance().queryBookID2String(readHistoryModel.bookId);
        // isHistory is false here, so the exp-2 shortcut in isBookFinished does not apply and the
        // real chapter state decides.
        boolean bookIsReadEnd = isBookFinished(bookItem, false);
        // Total read time for this book under the current account, compared below against 3600.
        int totalReadTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(
                Account.getInstance().getUserName(), readHistoryModel.bookId);
        LOG.D(LOG_TAG, "abTestOpenBook: bookIsReadEnd:" + bookIsReadEnd + ", totalReadTime:" + totalReadTime + "s");
        // bt1 needs the app to have been left in the reader and an unfinished book. bt2 needs the
        // book on the shelf and unfinished. bt3 needs at least 3600 of read time. bt4 combines the
        // bt2 and bt3 checks. bt0 and unknown values open nothing.
        switch (abTestValue) {
            case "bt1":
                // Preference is read with a default of false, so a missing value skips opening.
                boolean newReadActAppBackgroundInReadingPage =
                        PluginRely.getSPBoolean("sp_read_app_background_inreadingpage", false);
                if (!newReadActAppBackgroundInReadingPage) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt1, 上次退出app的方式不是将阅读器押到后台");
                    return;
                }
                if (bookIsReadEnd) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt1, 本书已读完，bookName:" + readHistoryModel.bookName);
                    return;
                }
                openBookForAbTest(readHistoryModel, "押后台退出");
                break;
            case "bt2":
                if (!readHistoryModel.isExistInBookshelf()) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt2, 本书不在书架上，bookName:" + readHistoryModel.bookName);
                    return;
                }
                if (bookIsReadEnd) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt2, 本书已读完，bookName:" + readHistoryModel.bookName);
                    return;
                }
                openBookForAbTest(readHistoryModel, "已加书架");
                break;
            case "bt3":
                // 60 * 60 = 3600. For example, 3599 returns here, while 3600 goes on to open the
                // book.
                if (totalReadTime < 60 * 60) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt3, 本书累计阅读时长不够，bookName:"
                            + readHistoryModel.bookName + ";阅读时长：" + totalReadTime + "s");
                    return;
                }
                openBookForAbTest(readHistoryModel, "阅读达60分钟");
                break;
            case "bt4":
                if (!readHistoryModel.isExistInBookshelf()) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt4, 本书不在书架上，bookName:" + readHistoryModel.bookName);
                    return;
                }
                if (bookIsReadEnd) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt4, 本书已读完，bookName:" + readHistoryModel.bookName);
                    return;
                }
                if (totalReadTime < 60 * 60) {
                    LOG.D(LOG_TAG, "abTestOpenBook: bt4, 本书累计阅读时长不够，bookName:"
                            + readHistoryModel.bookName + ";阅读时长：" + totalReadTime + "s");
                    return;
                }
                openBookForAbTest(readHistoryModel, "已加书架且阅读达60分钟");
                break;
            case "bt0":
                LOG.D(LOG_TAG, "abTestOpenBook: control group");
                break;
            default:
                LOG.D(LOG_TAG, "abTestOpenBook: default");
                break;
        }
    }

    /**
     * Builds the reader bundle from the history record and opens it, unless there is no current
     * activity or the TXT reader is already in front.
     */
    private static void openBookForAbTest(ReadHistoryModel readHistoryModel, String reason) {
        if (readHistoryModel == null) return;
        try {
            Bundle bundle = new Bundle();
            // parseInt throws NumberFormatException on a non-numeric id; the catch below logs it
            // and no book is opened.
            bundle.putInt("BookId", Integer.parseInt(readHistoryModel.bookId));
            // Path is added only when it is valid; otherwise the reader receives only the id.
            if (BookPathHelper.isValidPath(readHistoryModel.bookPath)) {
                bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, readHistoryModel.bookPath);
            }
            bundle.putString(Activity_BookBrowser_TXT.KEY_SOURCE, BookOpenRely.SOURCE_COLD_READ);
            bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, readHistoryModel.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHistoryModel.readposition);
            bundle.putString(Activity_BookBrowser_TXT.KEY_AB_REASON, reason);
            bundle.putBoolean(Activity_BookBrowser_TXT.KEY_AB_TEST_OPEN, true);
            // A null current activity also lands in the else branch, so nothing opens before an
            // activity is tracked.
            if (APP.getCurrActivity() != null && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
                PluginRely.openBook(bundle, true);
                // Raised after the open call and cleared by a handler posting 500 ms later. If two
                // opens overlap, the first posting clears the flag for both.
                abOpenInProgress = true;
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        abOpenInProgress = false;
                    }
                }, 500L);
            } else {
                LOG.D(LOG_TAG, "abTestOpenBook:当前在阅读页不打开书籍");
            }
        } catch (Exception e) {
            LOG.E(LOG_TAG, "abTestOpenBook:打开书籍异常:" + e.getMessage());
        }
    }

    public static boolean isTodayClicked(int bookId) {
        String todayTime = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        // Key joins prefix, book id and the date from server time (or phone time). A flag set
        // today therefore reads false on the next date, because the key differs.
        String fixKey = TODAY_CLICKED_KEY + bookId + todayTime;
        return SPHelperTemp.getInstance().getBoolean(fixKey, false);
    }

    public static void markTodayClicked(int bookId) {
        String todayTime = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        String fixKey = TODAY_CLICKED_KEY + bookId + todayTime;
        // Writes true under the same key that isTodayClicked builds, so a check on the same date
        // sees it.
        SPHelperTemp.getInstance().setBoolean(fixKey, true);
    }

    // ==================== 阅读历史情形 ====================
    public static ReadHistoryModel findReadHistory(boolean ignoreFinishCheck, boolean includeShortPlay) {
        List<ReadHistoryModel> readHistoryModel;
        // Short plays are included only when the caller asks for them and the short-play
        // experiment is on.
        if (includeShortPlay && ABTestUtil.isShowShortPlay()) {
            readHistoryModel = ReadHistoryDao.getInstance().queryWithShortPlay(Account.getInstance().getUserName());
        } else {
            readHistoryModel = ReadHistoryDao.getInstance().queryHistory(Account.getInstance().getUserName());
        }
        // A null or empty history yields null.
        if (readHistoryModel == null || readHistoryModel.size() == 0) {
            return null;
        }

        ReadHistoryModel firstReadHistoryModel = readHistoryModel.get(0);
        if (firstReadHistoryModel == null) {
            return null;
        }

        // With ignoreFinishCheck, the first record is returned as is, even if that book is
        // finished.
        if (ignoreFinishCheck) {
            return firstReadHistoryModel;
        }

        boolean isLastReadTTS = "true".equals(firstReadHistoryModel.isLastReadStatusTTS);
        // TTS-last and listen or album records skip the finish check and are returned directly.
        if (!isLastReadTTS && !firstReadHistoryModel.isTingOrAlbum()) {
            BookItem bookItemFirst = DBAdapter.getInstance().queryBookID2String(firstReadHistoryModel.bookId);
            // isHistory is true. Under the exp-2 variant every checked book counts as finished, so
            // an ordinary first record always falls through to the second. There, only a TTS or
            // listen second record can be returned; otherwise the result is null.
            boolean readEndTag = isBookFinished(bookItemFirst, true);
            if (readEndTag) {
                // Only the second record is tried as a fallback; a third is never looked at. A
                // single finished record gives null.
                if (readHistoryModel.size() >= 2) {
                    ReadHistoryModel secondReadHistoryModel = readHistoryModel.get(1);
                    if (secondReadHistoryModel == null) {
                        return null;
                    }
                    boolean isSecondLastReadTTS = "true".equals(secondReadHistoryModel.isLastReadStatusTTS);
                    if (!isSecondLastReadTTS && !secondReadHistoryModel.isTingOrAlbum()) {
                        BookItem bookItemSecond = DBAdapter.getInstance().queryBookID(Integer.parseInt(secondReadHistoryModel.bookId));
                        boolean secondReadEndTag = isBookFinished(bookItemSecond, true);
                        if (secondReadEndTag) {
                            return null;
                        } else {
                            return secondReadHistoryModel;
                        }
                    } else {
                        return secondReadHistoryModel;
                    }
                } else {
                    return null;
                }
            } else {
                return firstReadHistoryModel;
            }
        } else {
            return firstReadHistoryModel;
        }
    }

    /**
     * 福利页：没有任何阅读行为时返回继续阅读的书，一旦发生阅读行为不再返回。
     */
    public static ReadHistoryBean getWelfareReadBook() {
        if (welfareReadDone) {
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "福利页获取继续阅读书籍:已有阅读行为不再返回书籍");
            }
            return null;
        }
        // Selection goes through getContinueReadModel, so the test2 experiment decides between
        // recent-reading ranking and the last-read record.
        ReadHistoryModel book = getContinueReadModel();
        if (book == null) {
            return null;
        }
        return new ReadHistoryBean(book);
    }

    // ==================== 工具方法 ====================

    public static void requestContinueReadConfig(PluginRely.IPluginHttpListener listener) {
        // The map is passed to signWithQueryParams and then serialized onto the URL after '&', so
        // any entries it holds by then are sent.
        HashMap<String, String> params = new HashMap<>();
        String url = URL.URL_CONTINUE_READ_CONFIG + Util.getUrledParamStr(params);
        url = PluginRely.appendURLParam(url);
        AccountHandler.signWithQueryParams(url, params);
        String finalUrl = url + "&" + UrlParams.toQueryString(params, "");
        finalUrl = PluginRely.appendURLParam(finalUrl);
        PluginRely.getUrlString(false, finalUrl, listener, null);
    }

    public static ReadHistoryModel getContinueReadModel() {
        // Recent-reading ranking is used only when the continue-read test value is test2 and
        // isTimeEnough is true; otherwise the last-read record is returned.
        return ("test2".equals(ABTestUtil.getContinueReadTest())
                && ABTestUtil.isTimeEnough()) ? findBookWithRecentReading() : getLastReadHistory();
    }

    /**
     * 在最近阅读的书中，优先取近 3 天阅读时长达标的一本，否则取第一本
     */
    public static ReadHistoryModel findBookWithRecentReading() {
        // Book ids come in the order ReadHistoryDao returns them, and position 0 is the default
        // pick.
        List<String> list = ReadHistoryDao.getInstance().queryRecentBookIds();
        String bookId = null;
        int dbPosition = 0;
        if (list != null && list.size() > 0) {
            // Read time per book over the last 3 days, keyed by the same book ids.
            HashMap<String, Integer> bookSeconds = TaskDBAdapter.getInstance()
                    .queryEachBookLastDaysReadTime(3, list);
            if (bookSeconds != null && bookSeconds.size() > 0) {
                // isReadEnoughMinutes compares the map value to 30, and a missing entry counts as
                // not enough. For example, ids [A, B, C] with values 10, 45 and 90 pick B at
                // position 1.
                if (isReadEnoughMinutes(bookSeconds.get(list.get(0)))) {
                    bookId = list.get(0);
                } else {
                    int size = list.size();
                    for (int i = 1; i < size; i++) {
                        if (isReadEnoughMinutes(bookSeconds.get(list.get(i)))) {
                            bookId = list.get(i);
                            dbPosition = i;
                            break;
                        }
                    }
                }
            }
            // Falls back to the first id when no book passes or the time map is null or empty.
            if (bookId == null) {
                bookId = list.get(0);
                dbPosition = 0;
            }
        }

        if (bookId != null) {
            ReadHistoryModel model = ReadHistoryDao.getInstance().queryHistoryByBookId(bookId);
            if (model != null) {
                // mDbPosition records which index of the id list was chosen.
                model.mDbPosition = dbPosition;
            }
            return model;
        } else {
            return null;
        }
    }

    private static boolean isReadEnoughMinutes(Integer totalTime){
        return compareAtLeast(totalTime, 30);
    }

    /**
     * Null-safe >= comparison in which a null value never passes; unboxing happens only after the
     * null check.
     */
    private static boolean compareAtLeast(Integer value, Integer ruleValue) {
        if (null == value) {
            return false;
        }
        return value >= ruleValue;
    }

    public static ReadHistoryModel getLastPlayHistory() {
        return ReadHistoryDao.getInstance().queryTopHistory(Account.getInstance().getUserName());
    }

    public static boolean isAudioPlaying() {
        // Audio counts as playing when TTS is playing or the player reports state 3.
        return TtsControl.isTtsPlaying() || TtsPlayer.getInstance().getPlayState() == 3;
    }

    public static void openBookWithTts(ReadHistoryModel book, BookItem mCurBook) {
        // A local cover is used when its path is non-empty and valid; otherwise the shelf cover
        // URL is built from the type and the numeric id.
        String localPath = PATH.getBookCoverPath(book.bookPath);
        String coverPath = TextUtils.isEmpty(localPath) || !CoverFileHelper.isValid(localPath)
                ? ShelfDataManager.getCoverUrl(book.type, Integer.parseInt(book.bookId)) : localPath;

        String epubPath = book.bookPath;
        String position = book.readposition;
        int chapterIndex = book.chapIndex;
        String chapterName = book.chapterName;
        // bookId must be numeric, because Integer.parseInt is applied to it both here and for the
        // cover URL; a non-numeric id throws out of this method.
        TTSSaveBean bean = CoverDownloadSwitch.createSaveBean(Integer.parseInt(book.bookId),
                epubPath, position, chapterIndex, chapterName, false, coverPath);
        Bundle bundle = new Bundle();
        // Marks the open as not first and sets TTS_NEED_SYNCHRO_SERVER_READPOS. The open timestamp
        // is added only when a current book is known.
        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        if (mCurBook != null) {
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, mCurBook.mReadTime);
        }
        TtsControl.openTts(bean, true, true, bundle);
    }

    public static void openLastReadBook(ReadHistoryModel book, BookItem mCurBook, boolean isBookEmpty) {
        // If isBookEmpty is true, a known current book whose file exists goes straight to TTS;
        // otherwise the book is opened by id. If it is false, only the direct TTS path exists, and
        // nothing happens when its conditions fail.
        if (isBookEmpty) {
            if (mCurBook != null && FILE.isExist(book.bookPath)) {
                openBookWithTts(book, mCurBook);
            } else {
                // Set before opening by id, so the flag is already in place when the open
                // succeeds.
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle bundle = new Bundle();
                if (BookPathHelper.isValidPath(book.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, book.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, book.readposition);
                BookOpenRely.openBookById(book.getBookIdInt(), bundle);
            }
        } else {
            if (mCurBook != null && FILE.isExist(book.bookPath)) {
                openBookWithTts(book, mCurBook);
            }
        }
    }

    public static ReadHistoryModel getLastReadHistory() {
        return ReadHistoryDao.getInstance().queryLastRead(Account.getInstance().getUserName());
    }

    /**
     * Uses queryLatestHistory, the only history source that runAbTestOpen reads.
     */
    public static ReadHistoryModel getLatestReadHistory() {
        return ReadHistoryDao.getInstance().queryLatestHistory(Account.getInstance().getUserName());
    }

    public static ReadHistoryModel getLastReadHistory(boolean ignoreFinishCheck) {
        // Short plays are always excluded on this path.
        return findReadHistory(ignoreFinishCheck, false);
    }

    /**
     * Null records are skipped. Type 31 records contribute playId instead of bookId, so the id
     * list matches the keys that getRecentlyReadBooks looks up.
     */
    private static List<String> collectBookIds(List<ReadHistoryModel> list) {
        List<String> bookIds = new ArrayList<>();
        for (ReadHistoryModel model : list) {
            if (model == null) {
                continue;
            }
            // 短剧记录以 playId 统计
            if (model.type == 31) {
                bookIds.add(String.valueOf(model.playId));
            } else {
                bookIds.add(model.bookId);
            }
        }
        return bookIds;
    }

    public static List<ReadHistoryModel> getRecentlyReadBooks(int minSecondsPerBook) {
        List<ReadHistoryModel> books = new ArrayList<>();
        List<ReadHistoryModel> list = ReadHistoryDao.getInstance().queryRecentHistory();
        if (list != null && list.size() > 0) {
            List<String> ids = collectBookIds(list);
            // Read time is summed per id over the last 7 days.
            int targetDays = 7;
            HashMap<String, Integer> bookSeconds = TaskDBAdapter.getInstance()
                    .queryEachBookLastDaysReadTime(targetDays, ids);
            // Records are visited in history order, so the returned list keeps that order.
            for (ReadHistoryModel model : list) {
                String key = model.bookId;
                if (model.type == 31) {
                    key = String.valueOf(model.playId);
                }
                // A book is kept when its value reaches minSecondsPerBook; for example, 120 passes
                // a threshold of 120 and 119 does not. A null map keeps nothing.
                if (bookSeconds != null && compareAtLeast(bookSeconds.get(key), minSecondsPerBook)) {
                    // The kept entry is re-read from the DAO by bookId, even for type 31 records;
                    // a null lookup drops it.
                    ReadHistoryModel fixModel = ReadHistoryDao.getInstance().queryHistoryByBookId(model.bookId);
                    if (fixModel != null) {
                        books.add(fixModel);
                    }
                }
            }
        }
        LOG.D(LOG_TAG, String.format("获取七日内 阅读超过%d秒的书籍：", minSecondsPerBook) + books);
        return books;
    }

    private static boolean isBookFinished(BookItem bookItem, boolean isHistory) {
        // Under the exp-2 variant, any history check reports finished before even the null check
        // runs.
        if ("exp-2".equals(ABTestUtil.get503ContinueReadTest())
                && isHistory) {
            return true;
        }

        // A null book, or an over status of 0, counts as not finished.
        if (bookItem == null) {
            return false;
        }
        if (bookItem.mBookOverStatus == 0) {
            return false;
        }
        int totalPages = bookItem.mTotalChapCount;
        int currentPage = bookItem.mCurChapIndex;
        // Finished means the current chapter index equals the total count, and either mHasRead is
        // 1 or the index is above 0. For example, 20 of 20 counts and 19 of 20 does not; 0 of 0
        // counts only with mHasRead 1.
        return totalPages - currentPage == 0
                && (bookItem.mHasRead == 1 || currentPage > 0);
    }

    // ==================== 分组推荐接口 ====================

    public static void requestRecommendBooks(List<String> readBookIds, PluginRely.IPluginHttpListener listener) {
        // Params carry the welfare_recommend_v2 position and the read ids joined with commas. They
        // are signed by hash before being added to the URL, whereas requestContinueReadConfig
        // signs after building the URL.
        Map<String, String> param = new HashMap<>();
        param.put("position", "welfare_recommend_v2");
        param.put("book_ids", StringUtils.INSTANCE.appendSplit(",", readBookIds));

        AccountHandler.signWithHash(param);
        String url = URL.URL_CONTINUE_READ_BOOKS + Util.getUrledParamStr(param);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, listener, null);
    }
}
