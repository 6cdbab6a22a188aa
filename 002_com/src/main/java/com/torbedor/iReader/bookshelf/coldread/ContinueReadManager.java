/*
 * Static, process-wide state and helpers for the continue-reading feature: flags read and written
 * by other screens, the choice of which read-history record to offer, and routines that open a
 * book or start text-to-speech from a record. Records come from ReadHistoryDBAdapter for the
 * current account's user name. They are filtered with per-book read times from TaskDBAdapter and
 * with finish checks on BookItem rows from DBAdapter. requestBookOpen marks an A/B-test open as
 * pending; runAbTestOpen clears it and may then open the newest record through
 * openBookFromHistory. onRealReadStarted records a successful open, after which
 * isContinueReadAvailable returns false. All fields are static, and only abTestPending is
 * volatile.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.model.WelfareBook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 继续阅读相关的状态与逻辑
 */
public class ContinueReadManager {
    public static final String TAG = "ContinueRead";

    public static final String AB_TEST_KEY = "continue_read_ab";
    /**
     * Set by requestBookOpen and cleared at the start of runAbTestOpen; volatile so a write on one
     * thread is visible on others.
     */
    public static volatile boolean abTestPending;
    /**
     * True from the moment openBookFromHistory launches the reader until a task posted 500 ms
     * later resets it.
     */
    public static boolean openingBook;
    /**
     * Prefix of per-day preference keys; the full key appends the book id and today's date, so
     * each flag applies to one book on one day.
     */
    public static final String TODAY_CLICKED_KEY = "SP_KEY_TODAY_CLICKED";
    /**
     * Set once initDeviceParams has written the floating-window bounds.
     */
    public static boolean coldStartInitDone;
    public static boolean fetchTimeReadDataDone;
    public static int pendingReadCount;
    /**
     * Written only through setHasOpenedBook.
     */
    private static boolean hasOpenedBook;
    private static boolean continueReadEnabled;
    private static boolean fromBookshelf;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    /**用户是否有阅读行为   true-有*/
    public static boolean hasReadBehaviour;
    /**是否有过真实阅读（开书成功）*/
    public static boolean hasRealRead;
    /**
     * Starts as TYPE_ONE; saveReadState copies it into savedReadState.
     */
    public static int readStateCode = TYPE_ONE;
    public static int savedReadState;
    public static boolean ttsStateActive;
    public static String coldOpenRecBookKey = "coldOpenRecBook";

    public static int coldOpenMode = 2;
    /** 阅读时长阈值 秒 */
    public static final int READ_TIME_THRESHOLD_SECONDS = 3600;
    public static final int SHORT_READ_SECONDS = 300;

    public static void setFromBookshelf(boolean b) {
        fromBookshelf = b;
    }

    /**
     * 设置继续阅读功能是否开启
     *
     * @param b
     */
    public static void setContinueReadEnabled(boolean b) {
        // Enabling continue-read also turns the floating window off; disabling leaves the floating
        // window's state unchanged.
        continueReadEnabled = b;
        if (b) {
            FloatWindowHelper.getInstance().setFloatEnabled(false);
        }
    }

    /**
     * 请求阅读一本书
     */
    public static void requestBookOpen() {
        // Marks an A/B-test open as pending, then posts message 920054 through APP; runAbTestOpen
        // clears the flag.
        abTestPending = true;
        APP.sendEmptyMessage(920054);
    }

    /**
     * 刷新悬浮球使用的书籍
     *
     * @param bookItem
     */
    public static void refreshBookItem(BookItem bookItem){
        // Continues only when isReadDisabled() returns true; otherwise nothing is refreshed.
        if(!isReadDisabled()){
            return;
        }
        // Null items and cartoon books are skipped, so the floating window keeps whatever book it
        // already had.
        if(bookItem==null || bookItem.isCartoon()){
            return;
        }
        FloatWindowHelper.getInstance().refreshFloatBook(bookItem) ;
    }

    /**
     * 根据底部导航高度和顶部状态栏高度初始化悬浮球的边界
     * @param statuBarHeight 底部导航高度
     * @param navigationBarHeight 顶部状态栏高度
     */
    public static void initDeviceParams(int statuBarHeight , int navigationBarHeight){
        // Negative heights are clamped to 0 before the bound math; e.g. a navigationBarHeight of
        // -5 becomes 0, and MIN_TOP is then just the 96 dp offset in pixels.
        if(statuBarHeight<0){
            statuBarHeight = 0 ;
        }
        if(navigationBarHeight<0){
            navigationBarHeight = 0 ;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG , "冷启动初始化设备参数：底部导航高度是："+statuBarHeight+"--顶部状态栏高度是："+navigationBarHeight);
        }
        // navigationBarHeight sets the top limit, 96 dp below it, while statuBarHeight widens the
        // edge width on top of DEFAULT_WIDTH.
        FloatingLayout.MIN_TOP = navigationBarHeight + Util.dipToPixel2(96) ;
        FloatingLayout.edgeWidth = statuBarHeight + FloatingLayout.DEFAULT_WIDTH ;
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG , "冷启动初始化设备参数：顶部边界："+FloatingLayout.MIN_TOP+"--底部边界："+FloatingLayout.getEdgeOffset());
        }
        // Marked done only after both bounds are written.
        coldStartInitDone = true ;
        // Persistent display of the floating window follows whatever isAbTestDisabled() returns.
        FloatWindowHelper.getInstance().setPersistentShow(isAbTestDisabled());
    }

    /**
     * 保存当前阅读状态
     */
    public static void saveReadState() {
        // Snapshot of readStateCode, kept until the next call.
        savedReadState = readStateCode;
    }

    /**
     * 记录该书今天已点击
     * @param bookId
     */
    public static void markTodayClicked(int bookId) {
        // The date comes from PluginRely.getServerTimeOrPhoneTime(); isTodayClicked must build the
        // same concatenation, e.g. book 123 gives TODAY_CLICKED_KEY + "123" + today.
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setBoolean(TODAY_CLICKED_KEY +bookId + today, true);
    }

    public static boolean getContinueReadEnabled() {
        return continueReadEnabled;
    }

    public static boolean getFromBookshelf() {
        return fromBookshelf;
    }

    public static boolean getHasOpenedBook() {
        return hasOpenedBook;
    }

    /**
     * 是否可以显示 继续阅读相关位置
     *
     * @return
     */
    public static boolean isContinueReadAvailable() {
        // Returns false as soon as either TTS is active or a real book open has succeeded.
        return !(ttsStateActive || hasRealRead);
    }

    public static ReadHistoryModel getLastReadHistory() {
        String userName = Account.getInstance().getUserName();
        ReadHistoryModel lastModel = ReadHistoryDBAdapter.getInstance().getLatestReadHistory(userName);
        return lastModel;
    }

    /**
     * Same lookup as getLastReadHistory but through getLatestHistoryWithPlay.
     */
    public static ReadHistoryModel getLastReadHistoryAlt() {
        String userName = Account.getInstance().getUserName();
        ReadHistoryModel lastModel = ReadHistoryDBAdapter.getInstance().getLatestHistoryWithPlay(userName);
        return lastModel;
    }

    /**
     * @param isFirstFetch     为true时直接返回第一条记录
     * @param isMFromBookshelf 为true且展示短剧时查询包含短剧的记录
     * @return
     */
    public static ReadHistoryModel pickContinueReadModel(boolean isFirstFetch, boolean isMFromBookshelf) {
        String userName = Account.getInstance().getUserName();
        List<ReadHistoryModel> list;
        // Records that include short plays are used only when the caller comes from the bookshelf
        // and the short-play A/B flag is on; otherwise only text histories are read.
        if (isMFromBookshelf && ABTestUtil.isShowShortPlay()) {
            list = ReadHistoryDBAdapter.getInstance().getRecentBookHistories(userName);
        } else {
            list = ReadHistoryDBAdapter.getInstance().getRecentTextHistories(userName);
        }
        // A null or empty list, or a null first entry, yields null.
        if (list == null || list.size() == 0) {
            return null;
        }
        ReadHistoryModel model0 = list.get(0);
        ReadHistoryModel model1;
        if (model0 == null) {
            return null;
        }
        // A first fetch skips every finished check and returns the newest record as is.
        if (isFirstFetch) {
            return model0;
        }

        // The first record wins if it was last read in TTS mode, isTingOrAlbum, or is not
        // finished. Because sure=true, under the exp-2 test every first record that is neither TTS
        // nor isTingOrAlbum counts as finished.
        if ("true".equals(model0.isLastReadStatusTTS) || model0.isTingOrAlbum() ||
                !isBookFinished(DBAdapter.getInstance().queryBookID2String(model0.bookId), true)) {
            return model0;
        } else { // 第一本已读完，看第二本
            // Only the second record is tried. If it too is neither TTS nor isTingOrAlbum and is
            // finished, the result is null. E.g. under exp-2, two plain text records both count as
            // finished, so nothing is returned.
            if (list.size() >= 2) {
                model1 = list.get(1);
                if (model1 == null) {
                    return null;
                }
                if (!"true".equals(model1.isLastReadStatusTTS) && !model1.isTingOrAlbum()
                        && isBookFinished(DBAdapter.getInstance().queryBookID(Integer.parseInt(model1.bookId)), true)) {
                    return null;
                } else {
                    return model1;
                }
            } else {
                return null;
            }
        }


    }

    /**
     * Maps records to the ids used for read-time lookups: type 31 records use playId, others use
     * bookId. Null entries are dropped, so the result can be shorter than the input.
     */
    private static List<String> toBookIds(List<ReadHistoryModel> readHisList) {
        List<String> bookIds = new ArrayList<>();
        for (ReadHistoryModel m : readHisList) {
            if (m == null) {
                continue;
            }
            String bookId;
            if (m.type == 31) {
                bookId = String.valueOf(m.playId);
                bookIds.add(bookId);
            } else {
                bookIds.add(m.bookId);
            }
        }
        return bookIds;
    }

    /**
     * 获取七日内阅读时长不少于指定秒数的书籍
     *
     * @param averageLimit
     * @return
     */
    public static List<ReadHistoryModel> getBooksReadOverSeconds(int averageLimit) {
        List<ReadHistoryModel> readModelList = new ArrayList<>();
        List<ReadHistoryModel> readHisList = ReadHistoryDBAdapter.getInstance().getReadHistoryBrief();
        if (readHisList != null && readHisList.size() > 0) {
            // One batch query returns seven-day read times keyed by the ids that toBookIds
            // produces.
            HashMap<String, Integer> res = TaskDBAdapter.getInstance().queryEachBookLastDaysReadTime(
                    7, toBookIds(readHisList));
            ReadHistoryModel readHistoryModel;
            String bookId;
            for (ReadHistoryModel m : readHisList) {
                bookId = m.bookId;
                // Type 31 records are looked up by playId to match those keys, but the history row
                // below is still fetched by bookId.
                if (m.type == 31) {
                    bookId = String.valueOf(m.playId);
                }
                // An id missing from the result counts as below the limit; e.g. with averageLimit
                // 300, a value of 300 passes and 299 fails.
                if (isAtLeast(res.get(bookId), averageLimit)) {
                    readHistoryModel = ReadHistoryDBAdapter.getInstance().getReadHistoryByBookId(m.bookId);
                    if (readHistoryModel != null) {
                        readModelList.add(readHistoryModel);
                    }
                }
            }

        }
        LOG.D(TAG, String.format("获取七日内 阅读超过%d秒的书籍：", averageLimit) + readModelList);
        return readModelList;
    }

    /**
     * 该书今天是否已点击
     * @param bookId
     * @return
     */
    public static boolean isTodayClicked(int bookId) {
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        return SPHelperTemp.getInstance().getBoolean(TODAY_CLICKED_KEY +bookId+ today, false);
    }

    /**
     * 取三天内阅读时长达标的第一本未读完书籍，都不达标则取第一本
     * @return
     */
    public static ReadHistoryModel getTopReadModelByTime() {
        // Candidate ids keep the adapter's order; index 0 is the default pick.
        List<String> bookIds = ReadHistoryDBAdapter.getInstance().getUnfinishedBookIds() ;
        int offItem = 0;
        String modelId = null ;
        HashMap<String, Integer> res ;
        if(bookIds!=null && bookIds.size()>0){
            // Three-day read times per id; a null or empty result skips the search and keeps the
            // default.
            res=TaskDBAdapter.getInstance().queryEachBookLastDaysReadTime(3, bookIds) ;
            if(res!=null && res.size()>0) {  // 三天内的书籍的阅读时间
                // Picks the first id reaching 30; e.g. ids [a,b,c] with times {a:10,b:45,c:90}
                // pick b at position 1. The loop starts at 1 because index 0 was checked just
                // above.
                if(isAtLeastThirty(res.get(bookIds.get(0)))){
                    offItem = 0 ;
                    modelId = bookIds.get(offItem) ;
                }else {
                    for(int i=1;i<bookIds.size(); i++){
                        if(isAtLeastThirty(res.get(bookIds.get(i)))){
                            offItem = i ;
                            modelId = bookIds.get(offItem); ;
                            break ;
                        }
                    }
                }
            }
            // Reached when no id met the threshold or the time query returned nothing.
            if(modelId==null){
                offItem = 0 ;
                modelId = bookIds.get(offItem); ;
            }
            ReadHistoryModel rhm = ReadHistoryDBAdapter.getInstance().getReadHistoryByBookId(modelId);
            // Stores the chosen index on the record; 0 also covers the case where no book met the
            // threshold.
            rhm.mDbPosition = offItem ;
            return rhm;
        }
        return null ;
    }

    /**
     * 请求继续阅读配置
     *
     * @param listener
     */
    public static void requestContinueReadConfig(PluginRely.IPluginHttpListener listener) {
        Map<String, String> map = new HashMap<>();
        // The map starts empty, so this first parameter string carries no data. The map is then
        // handed to signWithQueryParams with the built URL, and whatever it holds afterwards is
        // encoded and appended after '&'.
        String url = URL.URL_CONTINUE_READ_CONFIG + Util.getUrledParamStr(map);
        url = PluginRely.appendURLParam(url);
        AccountHandler.signWithQueryParams(url, map);
        String sign = Util.getUrledParamStr(map, "");
        url = url + "&" + sign;
        // Common URL parameters are appended a second time, after the signed part.
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Returns false unconditionally, so initDeviceParams and onRealReadStarted take their false
     * branch.
     */
    public static boolean isAbTestDisabled() {
        return false;
    }

    /**
     * Returns false unconditionally, which makes refreshBookItem return at its first check.
     */
    public static boolean isReadDisabled() {
        return false;
    }

    /**
     * 请求推荐书籍列表
     *
     * @param listener
     */
    public static void requestRecommendBooks(List<String> bookIdList, PluginRely.IPluginHttpListener listener) {
        Map<String, String> map = new HashMap();
        map.put("position", "welfare_recommend_v2");
        // Book ids are joined with commas into one parameter. Signing happens before encoding, so
        // any entries signWithHash puts in the map end up in the URL.
        map.put("book_ids", StringUtils.INSTANCE.appendSplit(",", bookIdList));
        AccountHandler.signWithHash(map);
        String rankUrl = PluginRely.appendURLParam(URL.URL_CONTINUE_READ_BOOKS + Util.getUrledParamStr(map));
        PluginRely.getUrlString(false, rankUrl, listener, null);
    }

    /**
     * 阅读时长是否不少于30
     *
     * @param seconds
     * @return
     */
    private static boolean isAtLeastThirty(Integer seconds) {
        // Passes 30 as the limit to isAtLeast.
        return isAtLeast(seconds, 30);
    }

    /**
     * 阅读时长是否不少于指定值
     * @param time
     * @param minute
     * @return
     */
    private static boolean isAtLeast(Integer time, Integer minute) {
        // Null counts as below the limit and equal values pass; e.g. (30, 30) is true and (29, 30)
        // is false.
        return time != null && time >= minute;
    }

    /**
     * @param isFirstFetch 为true时直接返回第一条记录
     * @return
     */
    public static ReadHistoryModel getContinueReadModel(boolean isFirstFetch) {
        // Text-history variant: never includes short-play records.
        return pickContinueReadModel(isFirstFetch, false);
    }

    public static ReadHistoryModel getLatestReadModel() {
        // Latest book history for the current user, with no finished or read-time filtering.
        return ReadHistoryDBAdapter.getInstance().getLatestBookHistory(Account.getInstance().getUserName());
    }

    public static void setHasOpenedBook(boolean isPopup) {
        hasOpenedBook = isPopup;
    }

    /**
     * 朗读或听书是否正在播放
     * @return
     */
    public static boolean isPlayingTts() {
        // True when TtsPlayerHelper reports playing or the voice player's state equals 3.
        return TtsPlayerHelper.isPlaying()
                || (VoicePlayerManager.getInstance().getPlayState() == 3);
    }

    public static void openHistoryBook(ReadHistoryModel readHisItem, BookItem book, boolean isTtsControl) {
        // With TTS control, a missing BookItem or book file sets
        // WidgetUtil.needOpenTTSOnOpenBookSuccess and opens the book by id through BookOpener. The
        // path is added only if the file exists, which can happen when just the BookItem is
        // missing.
        if (isTtsControl) {
            if ((book == null || !FILE.isExist(readHisItem.bookPath))) {
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle args = new Bundle();
                if (FILE.isExist(readHisItem.bookPath)) {
                    args.putString(Activity_BookBrowser_TXT.BOOK_PATH, readHisItem.bookPath);
                }
                args.putInt(Activity_BookBrowser_TXT.BOOK_READPOSITION, readHisItem.chapIndex);
                args.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHisItem.readposition);
                BookOpener.openBook(readHisItem.getBookIdInt(), args);
            } else {
                openTtsBook(readHisItem, book);
            }
        } else {
            // Without TTS control, nothing happens unless both the BookItem and the file exist; in
            // that case TTS starts directly.
            if ((book == null || !FILE.isExist(readHisItem.bookPath))) {
                return;
            } else {
                openTtsBook(readHisItem, book);
            }
        }
    }

    /**
     * 开书成功后调用
     */
    public static void onRealReadStarted(boolean isOk) {
        // Stored even when false, so a failed open clears an earlier success.
        hasRealRead = isOk;
        if (isOk) {
            // Sent only on success via LocalBroadcastManager, so only receivers registered in this
            // process get it.
            Intent in = new Intent();
            in.setAction("action_has_real_read");
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "开书成功，准备关闭继续阅读") ;
            }
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(in);
            if(isAbTestDisabled()){
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "开书成功，切换为短组件") ;
                }
                FloatWindowHelper.getInstance().hideFloat();
            }
        }
    }

    public static void runAbTestOpen() {
        // Cleared first so that every early return below still ends the pending state.
        abTestPending = false;
        String abTestValue = ABTestUtil.getHistoryBookOpenValue();
        if (TextUtils.isEmpty(abTestValue)) {
            LOG.D(TAG, "abTestOpenBook: abTestValue is empty");
            return;
        }
        ReadHistoryModel readHistoryModel = ContinueReadManager.getLastReadHistory();
        if (readHistoryModel == null) {
            LOG.D(TAG, "abTestOpenBook: readHistoryModel is null");
            return;
        }
        LOG.D(TAG, "abTestOpenBook: abTestValue:" + abTestValue + ", readHistoryModel:" + readHistoryModel);
        // Only plain text books qualify; records that were last in TTS mode, isTingOrAlbum, short
        // plays or cartoons are left alone.
        if ("true".equals(readHistoryModel.isLastReadStatusTTS) || readHistoryModel.isTingOrAlbum() || readHistoryModel.isShortPlay() || readHistoryModel.isCartoon()) {
            LOG.D(TAG, "abTestOpenBook:第一本历史记录为tts或者听书或者短剧或漫画");
            return;
        }

        // sure=false keeps the exp-2 override in isBookFinished from forcing true here.
        boolean bookIsReadEnd = isBookFinished(DBAdapter.getInstance().queryBookID2String(readHistoryModel.bookId), false);
        // Total read seconds for this user and book, compared with READ_TIME_THRESHOLD_SECONDS
        // (3600); e.g. 3599 fails bt4 and bt3, while 3600 passes.
        int totalReadTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(Account.getInstance().getUserName(), readHistoryModel.bookId);
        LOG.D(TAG,"abTestOpenBook: bookIsReadEnd:"+bookIsReadEnd+", totalReadTime:"+totalReadTime+"s");
        // Each variant checks its conditions in order and breaks at the first failure, logging
        // why. bt4 needs shelf, unfinished and time; bt3 only time; bt2 shelf and unfinished; bt1
        // the background-exit preference and unfinished. bt0 and unknown values never open a book.
        switch (abTestValue) {
            case "bt4":
                if (!readHistoryModel.isExistInBookshelf()) {
                    LOG.D(TAG, "abTestOpenBook: bt4, 本书不在书架上，bookName:" + readHistoryModel.bookName);
                    break;
                }
                if (bookIsReadEnd) {
                    LOG.D(TAG, "abTestOpenBook: bt4, 本书已读完，bookName:" + readHistoryModel.bookName);
                    break;
                }
                if (totalReadTime < READ_TIME_THRESHOLD_SECONDS) {
                    LOG.D(TAG, "abTestOpenBook: bt4, 本书累计阅读时长不够，bookName:" + readHistoryModel.bookName+";阅读时长："+totalReadTime+"s");
                    break;
                }
                openBookFromHistory(readHistoryModel , "已加书架且阅读达60分钟");
                break;
            case "bt3":
                if (totalReadTime < READ_TIME_THRESHOLD_SECONDS) {
                    LOG.D(TAG, "abTestOpenBook: bt3, 本书累计阅读时长不够，bookName:" + readHistoryModel.bookName+";阅读时长："+totalReadTime+"s");
                    break;
                }
                openBookFromHistory(readHistoryModel , "阅读达60分钟");
                break;
            case "bt2":
                if (!readHistoryModel.isExistInBookshelf()) {
                    LOG.D(TAG, "abTestOpenBook: bt2, 本书不在书架上，bookName:" + readHistoryModel.bookName);
                    break;
                }
                if (bookIsReadEnd) {
                    LOG.D(TAG, "abTestOpenBook: bt2, 本书已读完，bookName:" + readHistoryModel.bookName);
                    break;
                }
                openBookFromHistory(readHistoryModel , "已加书架");
                break;
            case "bt1":
                // Preference sp_read_app_background_inreadingpage, read with false as its default.
                if (!PluginRely.getSPBoolean("sp_read_app_background_inreadingpage", false)) {
                    LOG.D(TAG, "abTestOpenBook: bt1, 上次退出app的方式不是将阅读器押到后台");
                    break;
                }
                if (bookIsReadEnd) {
                    LOG.D(TAG, "abTestOpenBook: bt1, 本书已读完，bookName:" + readHistoryModel.bookName);
                    break;
                }
                openBookFromHistory(readHistoryModel , "押后台退出");
                break;
            case "bt0":
                LOG.D(TAG, "abTestOpenBook: control group");
                break;
            default:
                LOG.D(TAG, "abTestOpenBook: default");
                break;
        }
    }

    private static void openBookFromHistory(ReadHistoryModel readHistoryModel, String reason) {
        if (readHistoryModel == null) return;
        try {
            Bundle args = new Bundle();
            // parseInt and the open call run inside the try, so a non-numeric bookId or any other
            // exception is logged instead of thrown.
            args.putInt("BookId", Integer.parseInt(readHistoryModel.bookId));
            if (FILE.isExist(readHistoryModel.bookPath)) {
                args.putString(Activity_BookBrowser_TXT.BOOK_PATH, readHistoryModel.bookPath);
            }
            args.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, BookOpener.OPEN_SOURCE);
            args.putInt(Activity_BookBrowser_TXT.BOOK_READPOSITION, readHistoryModel.chapIndex);
            args.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHistoryModel.readposition);
            // The open reason and the A/B marker reach the reader through the bundle.
            args.putString(Activity_BookBrowser_TXT.KEY_OPEN_REASON, reason);
            args.putBoolean(Activity_BookBrowser_TXT.KEY_AB_TEST_OPEN, true);

            // No book opens when there is no current activity or when the text reader is already
            // the current activity.
            if (APP.getCurrActivity() != null && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
                PluginRely.openBook(args, true);
                // Set after openBook returns, and reset by a task posted 500 ms later on the
                // reader handler.
                openingBook = true;
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openingBook = false;
                    }
                }, 500);
            } else {
                LOG.D(TAG, "abTestOpenBook:当前在阅读页不打开书籍");
            }
        } catch (Exception e) {
            LOG.E(TAG, "abTestOpenBook:打开书籍异常:" + e.getMessage());
        }
    }

    private static boolean isBookFinished(BookItem mBookItem, boolean sure) {
        // Under exp-2 with sure=true, the result is true before the null check, so even a null
        // BookItem counts as finished.
        if ("exp-2".equals(ABTestUtil.get503ContinueReadTest()) && sure) {
            return true;
        }
        if (mBookItem == null) {
            return false;
        }
        // An mBookOverStatus of 0 means not finished, whatever the chapter counts.
        if (mBookItem.mBookOverStatus == 0) {
            return false;
        }
        // Finished means the current chapter index equals the total and the book was read
        // (mHasRead 1 or index above 0); e.g. total 40 with index 40 is finished, while total 0,
        // index 0 and mHasRead 0 is not.
        return mBookItem.mTotalChapCount - mBookItem.mCurChapIndex == 0 && (mBookItem.mHasRead == 1 || mBookItem.mCurChapIndex > 0);
    }

    /**
     * 获取福利页的继续阅读书籍
     *
     * @return
     */
    public static WelfareBook getWelfareBook() {
        // Once hasReadBehaviour is true, the welfare page gets no book.
        if(hasReadBehaviour){
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG , "福利页获取继续阅读书籍:已有阅读行为不再返回书籍");
            }
            return null;
        }
        ReadHistoryModel readHistoryModel = ContinueReadManager.getCurrentReadModel();
        if (readHistoryModel == null) {
            return null;
        }
        WelfareBook welfareBook = new WelfareBook(readHistoryModel);
        return welfareBook;
    }

    /**
     * 获取当前可展示的阅读记录
     * @return
     */
    public static ReadHistoryModel getCurrentReadModel() {
        // The time-ranked pick applies only under test2 with isTimeEnough; otherwise the latest
        // history is used.
        if ("test2".equals(ABTestUtil.getContinueReadTest())
                && (ABTestUtil.isTimeEnough())) {
            return getTopReadModelByTime();
        }
        return getLatestReadModel();
    }

    /**
     * 以朗读方式打开书籍
     *
     * @param model
     * @param bookItem
     */
    public static void openTtsBook(ReadHistoryModel model, BookItem bookItem) {
        // The local cover path is tried first; if it is empty or the file is missing, a cover URL
        // built from the record type and numeric id is used instead.
        String cover = PATH.getBookCoverPath(model.bookPath);
        if (TextUtils.isEmpty(cover) || !FILE.isExist(cover)) {
            cover = BookshelfSyncManager.getCoverUrlForType(model.type, Integer.parseInt(model.bookId));
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric bookId, and nothing here
        // catches it.
        TTSSaveBean bookTTS = TtsUtils.createSaveBean(Integer.parseInt(model.bookId),
                model.bookPath, model.readposition, model.chapIndex,
                model.chapterName, false, cover);
        Bundle bd = new Bundle();
        // Marks the open as not the first one and asks for the read position to be synced with the
        // server.
        bd.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        bd.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        if (bookItem != null) {
            // The open timestamp is added only when a BookItem is given.
            bd.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
        }
        TtsPlayerHelper.startTts(bookTTS, true, true,bd);

    }

}
