/*
 * Manages the continue-reading and cold-start auto-open flow through static methods and
 * process-wide static flags. initColdOpen loads the last read record and fetches the server config
 * with fetchColdStartConfig. Its callback parses the reply in parseColdOpenInfo, and
 * tryAutoOpenBook runs a chain of checks on local history and read-time data. Only when every
 * check passes does openBookWithSource launch the reader. Other helpers choose a record for a
 * continue-reading card, request config and recommendation data, and reopen the last book in the
 * reader or in TTS. All flags are plain statics; only coldOpenPending is volatile.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.book.BookTypeHelper;
import com.dj.muxiang.net.UrlParamBuilder;
import com.dj.muxiang.history.ReadHistoryRepository;
import com.dj.muxiang.file.CoverFileChecker;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.Entrance.BookOpenLauncher;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ColdOpenConfig;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
import com.torbedor.iReader.read.history.model.ReadHistoryItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.MediaPlayerManager;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 继续听阅功能管理类
 * 负责管理继续听阅功能的状态、配置和相关业务逻辑
 */
public class ContinueReadManager {
    /**
     * Tag for every log line written here, so cold-start and continue-read logs can be filtered
     * together.
     */
    public static final String LOG_TAG = "ContinueRead";
    // TTS播放状态
    private static boolean ttsPlaying = false;

    // 悬浮框可见状态
    private static boolean floatViewVisible = false;

    // 是否有真实阅读行为（开书成功后设为true）
    public static boolean hasRealRead = false;

    // 冷启动开书待执行标记
    public static volatile boolean coldOpenPending = false;

    // 当前模式
    public static int currentMode;

    // 默认模式
    public static int defaultMode = ContinueReadManager.COLD_OPEN_DEFAULT_MODE;

    /**
     * Read and written only through setPendingOpen and isPendingOpen; nothing in this class acts
     * on it.
     */
    private static boolean pendingOpen = false;

    // TTS是否正在运行，运行中不自动开书
    public static boolean ttsRunning = false;

    // 设备参数是否已初始化
    public static boolean deviceParamsReady = false;

    public static boolean coldStartFlag = false;

    // 今日是否已点击，按日期区分
    public static boolean isTodayClicked(int seconds) {
        // The stored key is the prefix, then the passed number, then the date string. A new day
        // gives a key that has never been written, so the read falls back to false and the click
        // state resets each day.
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        return SPHelperTemp.getInstance().getBoolean(TODAY_CLICKED_KEY_PREFIX + seconds + today, false);
    }

    // 标记今日已点击，按日期区分
    public static void markTodayClicked(int data) {
        // Must build the key exactly as isTodayClicked does, with the same prefix, number and date
        // source, or the flag written here will not be the one read back.
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setBoolean(TODAY_CLICKED_KEY_PREFIX + data + today, true);
    }

    /**
     * 冷启动初始化设备参数，计算悬浮框的上下边界
     *
     * @param navigationBarHeight 底部导航高度
     * @param statusBarHeight     顶部状态栏高度
     */
    public static void initDeviceParams(int navigationBarHeight, int statusBarHeight) {
        // Negative heights are clamped to 0 so the boundaries computed below never move past the
        // screen edges.
        if (navigationBarHeight < 0) {
            navigationBarHeight = 0;
        }
        if (statusBarHeight < 0) {
            statusBarHeight = 0;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "冷启动初始化设备参数：底部导航高度是：" + navigationBarHeight + "--顶部状态栏高度是：" + statusBarHeight);
        }
        // The top limit for the floating view is the status bar plus 96 dip converted to pixels.
        // For example, a 60 px status bar gives 60 plus the pixel value of 96 dip.
        FloatingLayout.topBoundary = statusBarHeight + Util.dipToPixel2(96);
        FloatingLayout.bottomOffset = navigationBarHeight + FloatingLayout.bottomMargin;
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "冷启动初始化设备参数：顶部边界：" + FloatingLayout.topBoundary + "--底部边界：" + FloatingLayout.getBottomBoundary());
        }
        // Set only after both boundaries are written, so any code that checks this flag sees final
        // values.
        deviceParamsReady = true;
        // isShortPlayActive returns false, so this always puts the TTS floating view out of short
        // mode.
        TtsFloatViewManager.getInstance().setShortMode(isShortPlayActive());
    }

    /**
     * 开书成功标记，通知悬浮框关闭
     */
    public static void onRealReadStarted(boolean status) {
        // The flag is stored even when false, so passing false clears an earlier real-read mark
        // and canAutoOpen allows opening again.
        hasRealRead = status;
        if (hasRealRead) {
            Intent ibelIntent = new Intent();
            ibelIntent.setAction("action_has_real_read");
            if (PluginRely.isDebuggable()) LOG.D(LOG_TAG, "开书成功，准备关闭继续阅读");
            // Sent over the app-local broadcast bus, so only receivers in this process registered
            // for this action see it.
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(ibelIntent);
            if (isShortPlayActive()) {
                if (PluginRely.isDebuggable()) LOG.D(LOG_TAG, "开书成功，切换为短组件");
                TtsFloatViewManager.getInstance().switchToShortView();
            }
        }
    }

    /**
     * 设置TTS播放状态
     */
    public static void setTtsPlaying(boolean playing) {
        ttsPlaying = playing;
    }
    
    /**
     * 是否短组件激活中
     */
    public static boolean isShortPlayActive() {
        // Returns a constant false, so the short-view branches in onRealReadStarted and
        // initDeviceParams are never taken.
        return false;
    }

    /**
     * 重置模式为默认模式
     */
    public static void resetMode() {
        // Copies defaultMode, which starts at COLD_OPEN_DEFAULT_MODE (1) unless other code has
        // changed it.
        currentMode = defaultMode;
    }

    /**
     * TTS是否播放中
     */
    public static boolean isTtsPlaying() {
        return ttsPlaying;
    }

    /**
     * 设置悬浮框可见状态
     */
    public static void setFloatViewVisible(boolean visible) {
        // Showing this view hides the TTS floating view; hiding it does not bring the TTS view
        // back.
        floatViewVisible = visible;
        if (visible) {
            // 悬浮框显示 → 隐藏TTS悬浮框
            TtsFloatViewManager.getInstance().setFloatVisible(false);
        }
    }

    public static boolean isFloatViewVisible() {
        return floatViewVisible;
    }

    /**
     * 设置pendingOpen标记
     */
    public static void setPendingOpen(boolean pending) {
        pendingOpen = pending;
    }

    public static boolean isPendingOpen() {
        return pendingOpen;
    }

    /**
     * A compile-time constant, so the defaultMode initializer above can use it even though it is
     * declared later.
     */
    public static final int COLD_OPEN_DEFAULT_MODE = 1;

    /**
     * 是否已有阅读行为，有则不再返回继续阅读书籍
     */
    public static boolean readBehaviorDone = false;

    public static int retryLimit = 2;

    /**
     * 冷启动业务来源
     */
    public static String coldOpenSource = "coldOpenRecBook";

    /**
     * 是否正在开书，开书后设为 true，500ms 后重置为 false
     */
    public static boolean bookOpening = false;

    public static int coldOpenIndex;

    /**
     * Value 0; no other code in this class refers to it.
     */
    public static final int TYPE_NONE = 0;

    // ==================== http打开书籍相关常量 ====================
    public static final int CONTINUE_READ_LIMIT = 300;

    public static final int ONE_HOUR_SECONDS = 60 * 60;

    public static final int MAX_BOOK_COUNT = 2;

    /**
     * 今日点击状态 Key 前缀（按日期区分）
     */
    public static final String TODAY_CLICKED_KEY_PREFIX = "SP_KEY_TODAY_CLICKED";

    // ==================== 冷启动开书相关方法 ====================

    public static final String CONTINUE_READ_AB_KEY = "continue_read_ab";

    /**
     * 获取继续阅读的目标记录。
     * 实验组为 test2 且时长足够时按近3天阅读时长查找，否则返回最近阅读记录。
     */
    public static ReadHistoryModel getColdOpenTarget() {
        // The read-time lookup is used only when the AB group is exactly "test2" and ABTestUtil
        // reports enough time. Any other case falls back to the single most recent record.
        boolean test2 = "test2".equals(ABTestUtil.getContinueReadTest()) && ABTestUtil.isTimeEnough();
        if (test2) {
            return findRecentBookModel();
        }
        return getRecentReadModel();
    }

    /**
     * TTS或音频是否正在播放
     */
    public static boolean isAudioActive() {
        // Play state 3 from the media player counts as active, the same as a running TtsManager.
        return TtsManager.isRunning() || MediaPlayerManager.getInstance().getPlayState() == 3;
    }

    public static boolean isFloatViewEnabled() {
        // Returns a constant false, so updateFloatBook never forwards a book to the TTS floating
        // view.
        return false;
    }

    /**
     * 将书籍信息同步给TTS悬浮框（漫画除外）
     */
    public static void updateFloatBook(BookItem item) {
        // Nothing is forwarded for a null item or a cartoon.
        if (isFloatViewEnabled() && item != null && !item.isCartoon()) {
            TtsFloatViewManager.getInstance().updateBook(item);
        }
    }

    /**
     * 开机冷启动: 检查调用开书接口
     */
    public static void initColdOpen() {
        // Cleared on entry so the flag set by requestColdOpen does not stay set once the flow
        // starts, whatever its outcome.
        coldOpenPending = false;

        LOG.D(LOG_TAG, "initColdOpenBook 开始执行");

        LOG.D(LOG_TAG, "自动开书功能已改为配置驱动");

        ReadHistoryModel readHistoryModel = getLastReadModel();
        // With no last-read record, the config request is never sent.
        if (readHistoryModel == null) {
            LOG.D(LOG_TAG, "abTestOpenBook: readHistoryModel is null");
            return;
        }

        LOG.D(LOG_TAG, "上次阅读书籍: " + readHistoryModel.bookName + " (ID: " + readHistoryModel.bookId + ")");

        fetchColdStartConfig(new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object event, Object... objs) {
                // Code 5 is handled as success, with event holding the reply string. Code 0 is
                // handled as failure. Any other code is ignored, so no open is tried.
                if (what == 5) {
                    // 配置接口成功，解析配置
                    try {
                        // parseColdOpenInfo returns null on any bad reply, and tryAutoOpenBook
                        // then uses its defaults. Because this try also wraps the first
                        // tryAutoOpenBook call, an exception thrown there leads to a second
                        // attempt with a null config.
                        ColdOpenConfig config = parseColdOpenInfo((String) event);
                        if (config != null) {
                            LOG.D(LOG_TAG, "配置解析成功: " + config.toString());
                        } else {
                            LOG.E(LOG_TAG, "配置解析失败，使用默认值");
                        }
                        tryAutoOpenBook("", readHistoryModel, config);
                    } catch (Exception e) {
                        LOG.E(LOG_TAG, "配置处理异常，使用默认值: " + e.getMessage());
                        tryAutoOpenBook("", readHistoryModel, null);
                    }
                } else if (what == 0) {
                    LOG.E(LOG_TAG, "配置接口请求失败，使用默认值");
                    tryAutoOpenBook("", readHistoryModel, null);
                }
            }
        });
    }

    /**
     * 检查自动开书条件并执行开书
     *
     */
    private static void tryAutoOpenBook(String mode, ReadHistoryModel model, ColdOpenConfig config) {
        // 1. 上次阅读不是听书、专辑、短剧或漫画
        boolean isTtsMode = "true".equals(model.isLastReadStatusTTS) || model.isTingOrAlbum() || model.isShortPlay() || model.isCartoon();
        // Listening, album, short-play and cartoon records never auto-open; only plain text
        // reading continues.
        if (isTtsMode) {
            return;
        }

        // 2. 上次阅读的书籍没有进入完本状态
        BookItem bookItem = DBAdapter.getInstance().queryBookID2String(model.bookId);
        // A null BookItem is not counted as finished, so a book missing from the local DB still
        // passes this check.
        if (isBookFinished(bookItem)) {
            return;
        }

        // 3. 使用配置中的参数，如果配置为空则使用默认值
        boolean hasConfig = config != null && !TextUtils.isEmpty(config.configId);

        // 提取配置参数
        int targetDayCount = hasConfig ? config.dayLimit : 7; // 默认7天
        // The per-day threshold is in seconds. With no config it is 0, so any positive reading
        // time on that day passes the strict check below.
        int totalDurationThreshold = hasConfig ? config.dayReadMinutes * 60 : 0; // 默认0 分钟转秒
        int totalReadTimeThreshold = hasConfig ? config.totalReadMinutes : 60; // 默认60分钟
        boolean mustInBookshelf = hasConfig && config.inBookshelfRequired == 1; // 默认false

        // 4. 上次阅读时间距离当前时间是否超过规定的天数
        long currentTime = System.currentTimeMillis();
        long lastReadTime = model.updateTime;
        // Integer division floors the value. For example, 7 days and 23 hours gives 7, which
        // passes the default limit of 7. A timestamp in the future gives a negative value, which
        // also passes.
        long diffDays = (currentTime - lastReadTime) / (24 * 60 * 60 * 1000);
        boolean daysCheckPass = diffDays <= targetDayCount;

        if (!daysCheckPass) {
            return;
        }

        // 5. 上次阅读当天的阅读时长是否超过阈值
        String lastReadDate = formatLastReadDate(lastReadTime);
        if (TextUtils.isEmpty(lastReadDate)) {
            return;
        }

        // If the query throws, getBookReadDuration returns 0. Since 0 is not greater than any
        // threshold of 0 or more, a failed query blocks the open.
        int bookReadDuration = getBookReadDuration(model.bookId, lastReadDate);
        boolean durationCheckPass = bookReadDuration > totalDurationThreshold;
        if (!durationCheckPass) {
            return;
        }

        // 6. 累计阅读时长是否超过阈值分钟数
        int totalReadTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(Account.getInstance().getUserName(), model.bookId);
        // The total is compared in seconds. With the default of 60 minutes, the book needs more
        // than 3600 seconds, so exactly 3600 fails.
        boolean totalReadTimeCheckPass = totalReadTime > totalReadTimeThreshold * 60;
        if (!totalReadTimeCheckPass) {
            return;
        }

        // 7. 如果配置要求书籍在书架中，则检查书籍是否在书架中
        boolean shelfCheckPass = !mustInBookshelf || model.isExistInBookshelf();
        if (!shelfCheckPass) {
            LOG.D(LOG_TAG, "自动开书失败: 配置要求书籍在书架中，，bookName:" + model.bookName);
            return;
        }

        // Reached only after every check above has passed.
        openBookWithSource(model, "冷启动自动开书");
    }

    /**
     * 获取最近阅读的书籍模型
     */
    public static ReadHistoryModel getLastReadModel(){
        // Scoped to the current account's user name, as every history query here is.
        return ReadHistoryRepository.getInstance().queryLastRead(Account.getInstance().getUserName());
    }

    /**
     * 获取最近阅读的听书/听阅记录
     */
    public static ReadHistoryModel getLastAudioReadModel(){
        return ReadHistoryRepository.getInstance().queryLastAudioRead(Account.getInstance().getUserName());
    }

    /**
     * 获取继续阅读的记录，首条为已完本的书籍时尝试取第二条
     *
     * @param ignoreFinished 为 true 时直接返回首条
     * @param withShortPlay  是否包含短剧记录
     */
    public static ReadHistoryModel getContinueReadModel(boolean ignoreFinished, boolean withShortPlay) {
        List<ReadHistoryModel> list;
        // Short-play records are included only when the caller asks for them and the AB switch
        // allows it.
        if (withShortPlay && ABTestUtil.isShowShortPlay()) {
            list = ReadHistoryRepository.getInstance().queryRecentWithShortPlay(Account.getInstance().getUserName());
        } else {
            list = ReadHistoryRepository.getInstance().queryRecent(Account.getInstance().getUserName());
        }
        if (list == null || list.size() == 0) {
            return null;
        }
        ReadHistoryModel firstModel = list.get(0);
        if (firstModel == null) {
            return null;
        }
        if (ignoreFinished) {
            return firstModel;
        }
        // Listening and album records are never treated as finished. Only a finished text book
        // makes this fall through to the second record.
        boolean firstFinished = !"true".equals(firstModel.isLastReadStatusTTS) && !firstModel.isTingOrAlbum()
                && isBookFinished(DBAdapter.getInstance().queryBookID2String(firstModel.bookId));
        if (!firstFinished) {
            return firstModel;
        }
        // For example, [A finished, B not] returns B, [A finished] returns null, and [A finished,
        // B finished] returns null.
        if (list.size() < 2) {
            return null;
        }
        ReadHistoryModel secondModel = list.get(1);
        if (secondModel == null) {
            return null;
        }
        if (!"true".equals(secondModel.isLastReadStatusTTS) && !secondModel.isTingOrAlbum()
                && isBookFinished(DBAdapter.getInstance().queryBookID(Integer.parseInt(secondModel.bookId)))) {
            return null;
        }
        return secondModel;
    }

    /**
     * Same as the two-argument form, with short-play records excluded.
     */
    public static ReadHistoryModel getContinueReadModel(boolean ignoreFinished) {
        return getContinueReadModel(ignoreFinished, false);
    }

    /**
     * 获取最近阅读的一条记录
     */
    public static ReadHistoryModel getRecentReadModel() {
        return ReadHistoryRepository.getInstance().queryRecentReadModel(Account.getInstance().getUserName());
    }


    /**
     * 获取近3天阅读时长不少于30秒的最近一本书，都不满足时取第一本。
     */
    public static ReadHistoryModel findRecentBookModel() {
        List<String> recentBookIds = ReadHistoryRepository.getInstance().queryRecentBookIds();
        TaskDBAdapter taskDBAdapter = TaskDBAdapter.getInstance();
        String validBookId = null;
        // Index of the chosen id in the recent list, stored on the result. It stays 0 when the
        // first id is chosen or the fallback is used.
        int mDbPosition = 0;
        // 阅读时长筛选（3天）
        if (recentBookIds != null && recentBookIds.size() > 0) {
            HashMap<String, Integer> bookReadMap = taskDBAdapter.queryEachBookLastDaysReadTime(3, recentBookIds);
            if (bookReadMap != null && bookReadMap.size() > 0) {
                // The first id wins if it has at least 30 seconds in the last 3 days. Otherwise
                // the loop takes the first later id that does. For example, ids [x, y, z] with
                // times {x: 10, y: 45} choose y at position 1.
                if (isValueAtLeastThirty(bookReadMap.get(recentBookIds.get(0)))) {
                    validBookId = recentBookIds.get(0);
                } else {
                    for (int i = 1; i < recentBookIds.size(); i++) {
                        if (isValueAtLeastThirty(bookReadMap.get(recentBookIds.get(i)))) {
                            validBookId = recentBookIds.get(i);
                            mDbPosition = i;
                            break;
                        }
                    }
                }
            }
            // When no id reaches 30 seconds, or the map is empty, the first recent id is used
            // anyway. A null or empty id list leaves this null, and the method returns null.
            if (validBookId == null) {
                validBookId = recentBookIds.get(0);
            }
        }
        ReadHistoryModel result = null;
        if (validBookId != null) {
            result = ReadHistoryRepository.getInstance().queryByBookId(validBookId);
            if (result != null) {
                result.mDbPosition = mDbPosition;
            }
        }
        return result;
    }

    /**
     * 获取福利页继续阅读的书籍数据
     *
     * @return ReadHistoryItem 对象；已有阅读行为或没有记录时返回null
     */
    public static ReadHistoryItem getColdReadItem() {
        //判断有阅读行为则不继续弹书籍
        if (readBehaviorDone) {
            // Once readBehaviorDone is set, the card stops offering a book for the rest of the
            // process.
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "福利页获取继续阅读书籍:已有阅读行为不再返回书籍");
            }
            return null;
        }

        ReadHistoryModel target = getColdOpenTarget();
        if (target == null) {
            return null;
        }

        // The target record is chosen by getColdOpenTarget, so AB test "test2" affects which book
        // appears here.
        return new ReadHistoryItem(target);
    }

    /**
     * 冷启动是否允许触发自动开书（TTS未运行且无真实阅读行为）
     */
    public static boolean canAutoOpen() {
        // Either a running TTS or a confirmed real read blocks auto-open.
        if (ttsRunning) return false;
        if (hasRealRead) return false;
        return true;
    }

    // ==================== 工具方法 ====================

    private static boolean isValueAtLeastThirty(Integer value) {
        return isValueAtLeast(value, 30);
    }

    private static boolean isValueAtLeast(Integer value, Integer limit) {
        // A null value, such as a book missing from the read-time map, always fails the check.
        return value != null && value >= limit;
    }

    /**
     * 获取指定日期内书籍的累计阅读时长（秒）
     *
     * @param bookId 书籍ID
     * @param date   日期，格式：yyyy-MM-dd
     * @return 累计阅读时长（秒）
     */
    private static int getBookReadDuration(String bookId, String date) {
        try {
            // Returns seconds read by this user on the given yyyy-MM-dd day. Any exception is
            // logged and turned into 0.
            return TaskDBAdapter.getInstance().queryBookReadDurationForSpecificDate(Account.getInstance().getUserName(), date, bookId);
        } catch (Exception e) {
            LOG.E(LOG_TAG, "getBookReadDurationForSpecificDate: 查询阅读时长异常:" + e.getMessage());
            return 0;
        }
    }

    /**
     * 制作包含书籍的打点参数对象
     *
     * @param bookId       书籍ID
     * @param lastReadTime 上次阅读时间戳
     */
    public static TrackingParams calculateTrackingParams(String bookId, long lastReadTime) {
        int daysSinceRead = 0;
        int totalReadTime = 0;

        try {
            // 计算上次阅读时间距离当前时间的天数
            if (lastReadTime > 0) {
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastReadTime;
                // Floors to whole days, for example 2.5 days becomes 2. Math.max keeps a future
                // timestamp from giving a negative count.
                daysSinceRead = (int) Math.max(0, timeDiff / (24 * 60 * 60 * 1000));
            } else {
                LOG.D(LOG_TAG, "calculateTrackingParams: lastReadTime为0，跳过天数计算");
            }

            // 获取书籍的累计阅读时长（秒）
            String userName = Account.getInstance().getUserName();
            // If this query throws, the day count already computed is kept and the total stays 0,
            // so the caller still gets an object.
            totalReadTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(userName, bookId);

        } catch (Exception e) {
            LOG.E(LOG_TAG, "calculateTrackingParams: 计算埋点参数异常:" + e.getMessage());
        }

        return new TrackingParams(daysSinceRead, totalReadTime);
    }

    /**
     * 判断书籍是否已经进入完本状态
     *
     */
    private static boolean isBookFinished(BookItem item) {
        if (item == null) {
            return false;
        }
        // A zero over-status means the book is not complete, so reading to its last chapter does
        // not count as finished.
        if (item.mBookOverStatus == 0) {
            return false;
        }
        int unreadChapterCount = item.mTotalChapCount - item.mCurChapIndex;
        int hasReadFlag = item.mHasRead;
        int currentReadChapter = item.mCurChapIndex;
        // For example, total 50 and current index 50 leave 0 unread, and index above 0 makes it
        // finished. With total 0 and index 0, it counts only when mHasRead is 1.
        return unreadChapterCount == 0 && (hasReadFlag == 1 || currentReadChapter > 0);
    }

    /**
     * 获取继续听阅数据接口
     *
     * @param listener
     */
    public static void fetchContinueReadConfig(PluginRely.IPluginHttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // The params map is empty when the base URL is built. Whatever it holds after the signing
        // call is appended after "&", and the common URL params are appended again.
        String url = PluginRely.appendURLParam(URL.URL_CONTINUE_READ_CONFIG + Util.getUrledParamStr(params));
        AccountHandler.signWithQueryParams(url, params);
        url = url + "&" + UrlParamBuilder.build(params, "");
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 获取配置接口数据
     *
     * @param listener
     */
    public static void fetchColdStartConfig(PluginRely.IPluginHttpListener listener) {
        // Built the same way as fetchContinueReadConfig but against the cold-start config
        // endpoint. The listener receives the raw reply.
        HashMap<String, String> params = new HashMap<>();

        // 构建请求URL
        String url = PluginRely.appendURLParam(URL.URL_COLD_START_OPEN_BOOK_CONFIG + Util.getUrledParamStr(params));
        AccountHandler.signWithQueryParams(url, params);
        url = url + "&" + UrlParamBuilder.build(params, "");
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 从服务器返回的JSON数据中解析冷启动配置
     *
     * @param jsonData 接口返回的完整JSON字符串
     * @return ColdOpenConfig对象，如果解析失败返回null
     */
    private static ColdOpenConfig parseColdOpenInfo(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            //检查是否成功返回
            int code = jsonObject.optInt("code");
            if (code != 0) {
                return null;
            }

            JSONObject body = jsonObject.optJSONObject("body");
            if (body == null) {
                return null;
            }

            // 优先解析coldStartOpenBookInfo字段
            JSONObject coldStartOpenBookInfo = body.optJSONObject("coldStartOpenBookInfo");
            // A nested coldStartOpenBookInfo object is preferred. Otherwise the whole body is
            // mapped onto ColdOpenConfig.
            if (coldStartOpenBookInfo != null) {
                return JSON.parseObject(coldStartOpenBookInfo.toString(), ColdOpenConfig.class);
            } else {
                // 没有该字段时直接解析body
                return JSON.parseObject(body.toString(), ColdOpenConfig.class);
            }
        } catch (Exception e) {
            // Malformed JSON, a null input or a mapping failure all produce null, which callers
            // treat as use defaults.
            return null;
        }
    }




    /**
     * 根据书籍信息去开书
     */
    private static void openBookWithSource(ReadHistoryModel currentModel, String recommendType) {
        if (currentModel == null) return;
        try {
            Bundle bundle = new Bundle();
            // A non-numeric bookId throws here and is caught below, so no book opens.
            int bookId = Integer.parseInt(currentModel.bookId);
            bundle.putInt("BookId", bookId);
            // The stored path is passed only when BookTypeHelper accepts it; otherwise the reader
            // works from the id alone.
            if (BookTypeHelper.isValidBookPath(currentModel.bookPath)) {
                bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, currentModel.bookPath);
            }
            bundle.putString(Activity_BookBrowser_TXT.KEY_OPEN_FROM, BookOpenLauncher.AUTO_OPEN_SOURCE);
            bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, currentModel.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, currentModel.readposition);
            bundle.putString(Activity_BookBrowser_TXT.KEY_RECOMMEND_TYPE, recommendType);

            bundle.putBoolean(Activity_BookBrowser_TXT.KEY_IS_AUTO_OPEN, true);

            // No open happens when there is no current activity or the reader is already in front,
            // so a reader is not stacked on itself.
            if (APP.getCurrActivity() == null || APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                LOG.D(LOG_TAG, "abTestOpenBook:当前在阅读页不打开书籍");
                return;
            }

            APP.mCurOpenReadFrom = "冷启动自动开书";
            PluginRely.openBook(bundle, true);

            // bookOpening is set right after the open request. The posted task clears it after 500
            // ms on the reader handler thread.
            bookOpening = true;
            // 500ms后重置开书标记
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bookOpening = false;
                }
            }, 500);
        } catch (Exception e) {
            LOG.E(LOG_TAG, "abTestOpenBook:打开书籍异常:" + e.getMessage());
        }
    }


    /**
     * 获取指定天数内阅读时长不少于指定秒数的书籍。
     * 通过 {@link TaskDBAdapter#queryEachBookLastDaysReadTime(int, List)} 查询每本书的阅读时长（秒）。
     *
     * @param seconds 阅读时长阈值（秒）
     * @param days    向前追溯的天数
     * @return 满足条件的书籍列表
     */
    public static List<ReadHistoryModel> getBooksReadOverSeconds(int seconds, int days) {
        List<ReadHistoryModel> result = new ArrayList<>();
        List<ReadHistoryModel> readHistoryModes = ReadHistoryRepository.getInstance().queryAll();
        if (readHistoryModes != null && readHistoryModes.size() > 0) {
            // Read times are fetched in one query for all ids, keyed by the same id rule as
            // collectBookIds, so the lookup below matches.
            HashMap<String, Integer> bookReadMap = TaskDBAdapter.getInstance().queryEachBookLastDaysReadTime(days, collectBookIds(readHistoryModes));
            for (ReadHistoryModel readHistoryMode : readHistoryModes) {
                String bookId = readHistoryMode.bookId;
                // 类型31使用playId
                if (readHistoryMode.type == 31) {
                    bookId = String.valueOf(readHistoryMode.playId);
                }

                // Both ends are inclusive: a book with exactly `seconds` read is kept. Records
                // whose history lookup returns null are dropped.
                if (isValueAtLeast(bookReadMap.get(bookId), seconds)) {
                    ReadHistoryModel readHistoryModel = ReadHistoryRepository.getInstance().queryByBookId(readHistoryMode.bookId);
                    if (null != readHistoryModel) {
                        result.add(readHistoryModel);
                    }
                }
            }
        }
        LOG.D(LOG_TAG, String.format("获取%d日内 阅读超过%d秒的书籍：", days, seconds) + result);
        return result;
    }

    /**
     * 收集书籍ID列表
     */
    private static List<String> collectBookIds(List<ReadHistoryModel> readHistoryModes) {
        List<String> recentBookIds = new ArrayList<>();
        for (ReadHistoryModel readHistoryModel : readHistoryModes) {
            // Null records are skipped, so the id list can be shorter than the input.
            if (readHistoryModel == null) {
                continue;
            }

            // 类型31使用playId
            if (readHistoryModel.type == 31) {
                recentBookIds.add(String.valueOf(readHistoryModel.playId));
            } else {
                recentBookIds.add(readHistoryModel.bookId);
            }
        }

        return recentBookIds;
    }

    /**
     * 标记冷启动开书待执行并发送消息
     */
    public static void requestColdOpen() {
        // The flag is set before the message is sent, so whichever code handles message 920054
        // already sees it as true.
        coldOpenPending = true;
        APP.sendEmptyMessage(920054);
    }

    /**
     * 获取推荐书籍
     *
     * @param list
     * @param listener
     */
    public static void fetchRecommendBooks(List<String> list, PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("position", "welfare_recommend_v2");
        // Book ids are joined with commas into one parameter.
        params.put("book_ids", StringUtils.INSTANCE.appendSplit(",", list));

        // Signing runs before the URL is built, so the query carries the map as it stands after
        // signing.
        AccountHandler.signWithHash(params);
        String url = PluginRely.appendURLParam(URL.URL_CONTINUE_READ_BOOKS + Util.getUrledParamStr(params));
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 获取上次阅读的日期字符串
     *
     * @return 日期字符串，格式：yyyy-MM-dd，如果获取失败返回null
     */
    private static String formatLastReadDate(long lastReadTime) {
        try {
            // Returns null on any formatting exception, and tryAutoOpenBook then stops.
            return Util.getTimeFormatStr(lastReadTime, "yyyy-MM-dd");
        } catch (Exception e) {
            LOG.E(LOG_TAG, "getLastReadDate: 日期格式化异常:" + e.getMessage());
            return null;
        }
    }

    /**
     * 利用上次阅读模式跳转对应界面
     *
     * @param cacheModel 上次阅读记录
     * @param currentModel      当前书籍信息（可能为null）
     * @param isLastReadStatusTTS   上次是否为tts
     */
    public static void openLastBook(ReadHistoryModel cacheModel, BookItem currentModel, boolean isLastReadStatusTTS) {
        // For a TTS record, TTS starts directly when a BookItem exists and the file is on disk.
        // Otherwise WidgetUtil is flagged to start TTS after the book opens, and the book is
        // opened by id with its saved chapter and position.
        if (isLastReadStatusTTS) {
            if (currentModel != null && FILE.isExist(cacheModel.bookPath)) {
                openTtsBook(cacheModel, currentModel);
            } else {
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle bundle = new Bundle();
                if (BookTypeHelper.isValidBookPath(cacheModel.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, cacheModel.bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, cacheModel.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, cacheModel.readposition);
                BookOpenLauncher.openBook(cacheModel.getBookIdInt(), bundle);
            }
        } else {
            if (currentModel != null && FILE.isExist(cacheModel.bookPath)) {
                openTtsBook(cacheModel, currentModel);
            }
        }
    }
    public static void openTtsBook(ReadHistoryModel cacheModel, BookItem currentModel) {
        String defaultCoverPath = PATH.getBookCoverPath(cacheModel.bookPath);
        // Falls back to the default cover for the book's type and id when the cached cover path is
        // empty or fails the file check.
        if (TextUtils.isEmpty(defaultCoverPath) || !CoverFileChecker.isFileValid(defaultCoverPath)) {//如果缓存的下载封面地址已经不存在就给默认的
            defaultCoverPath = BookCoverManager.getDefaultCoverPath(cacheModel.type, Integer.parseInt(cacheModel.bookId));
        }
        // The saved chapter, position and chosen cover go into the TTS start bean; the parseInt
        // requires a numeric bookId.
        TTSSaveBean ttsSaveBean = TimeFormatter.createSaveBean(Integer.parseInt(cacheModel.bookId), cacheModel.bookPath, cacheModel.readposition, cacheModel.chapIndex, cacheModel.chapterName, false, defaultCoverPath);
        Bundle bundle = new Bundle();
        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        //需要同步服务器记录的进度
        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        // The open timestamp is added only when a BookItem is supplied.
        if (currentModel != null)
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, currentModel.mReadTime);
        TtsManager.startTts(ttsSaveBean, true, true, bundle);
    }

    /**
     * 打点参数数据类
     */
    public static class TrackingParams {
        /**
         * Floored whole days, never negative; 0 when the last read time was 0 or the calculation
         * threw.
         */
        public int daysSinceRead;   // 上次阅读时间距离当前时间的天数
        /**
         * Total seconds this user has read the book, or 0 if the query failed.
         */
        public int totalReadTime;   // 阅读时长（秒）

        public TrackingParams(int daysSinceRead, int totalReadTime) {
            this.daysSinceRead = daysSinceRead;
            this.totalReadTime = totalReadTime;
        }
    }
}
