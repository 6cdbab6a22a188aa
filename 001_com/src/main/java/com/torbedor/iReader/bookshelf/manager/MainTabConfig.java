/*
 * Keeps the main screen's bottom-tab state in static fields: a lazily built list of five tab
 * descriptors, the selected tab index, and a map of tab tips keyed by priority key. Tips come from
 * local presets, which initTips loads once, and from a network response. That response is handled
 * on the UI thread: it reloads presets, may add a cash or sign-in tip, and sets the red dot.
 * getTopTip then picks one tip by fixed priority. Welfare-page entry time, box countdown end time
 * and a once-only tip time persist in shared preferences and drive getWelfareTips.
 * createTabFragment builds each tab's fragment and swaps in a plugin page when one is mapped.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.dj.chamei.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginPageOpener;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleBean;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.HttpChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainTabConfig {
    private static final String TAG = "MainTabConfig";

    public static final String KEY_NEWVERSION_GIFT = "key_newversion_gift";//新版见面礼
    public static final String KEY_SIGN = "key_sign";//签到
    public static final String KEY_RED_POINT = "key_red_point";//红点
    public static final String KEY_GET_CASH = "key_get_cash";//领现金
    public static final String KEY_PULL_LIVE = "key_pull_live";//回归礼
    public static boolean mainTabFlag = false;
    public static boolean tabFlagC = false;
    public static boolean tabSelectionFlag = false;
    public static boolean welfareEnterRecorded;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. scheduleWelfareTips adds it to a day's start to get the
     * next day's start.
     */
    public static int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    // 底Tab类型
    public static final int TAB_BOOKSTORE = 0;
    /**
     * getBottomTabs stores these values as each tab's type, and list positions 0..4 carry types
     * 0,1,2,3,4. So isBookstoreTab, isShortPlayTab and isBookshelfTab compare currentTabIndex
     * directly against list positions.
     */
    public static final int TAB_BOOKSHELF = 3;
    public static final int TAB_SHORT_PLAY = 1;
    public static final int TAB_WELFARE = 2;

    /**
     * Null until the first getBottomTabs call builds it; after that the same list is returned
     * every time.
     */
    private static List<BookStoreBottomTab> bottomTabs;
    /**
     * True when the return-gift or new-version-gift tip is in the map. While true, the response
     * handler adds no cash or sign-in tip.
     */
    private static volatile boolean hasPresetTip;//是否预设过提示语

    /**
     * createTabFragment matches its index against these *_INDEX values, and isWelfareTab and
     * isMineTab compare currentTabIndex with them. They are a separate numbering from the TAB_*
     * type values.
     */
    private static final int BOOKSHELF_INDEX = 0;
    private static final int BOOKSTORE_INDEX = 1;
    @Deprecated
    public static final int TAB_WELFARE_LEGACY = 2; // 旧版福利Tab index
    private static final int WELFARE_INDEX = 2;
    @Deprecated
    public static final int TAB_MINE_LEGACY = 4; // 旧版我的Tab index
    public static final int TAB_MINE = 4;
    private static final int SHORT_PLAYER_INDEX = 3;
    public static final int TAB_SHORT_PLAY_ALT = 1;
    private static final int MINE_INDEX = TAB_MINE_LEGACY;
    public static final int EARN_TAB = 5;//赚钱
    private static final int EARN_INDEX = EARN_TAB;
    /**
     * Starts at -1. getCurrentTabName uses it as a list position, so it must be in 0..4 before
     * that call.
     */
    public static int currentTabIndex = -1; // 当前选中的Tab
    /**
     * NaviManager returns this when a tab name has no position; mapOldTabIndex then keeps the old
     * index.
     */
    public static final int NO_TAB_INDEX = -1;//未找到tab index时

    @Deprecated
    public static int defaultTabIndex = 3;
    @Deprecated
    public static final int SHOW_TYPE_NORMAL = 0;
    /**
     * Snapshot of the A/B flag, taken once when the tab list is first built.
     */
    public static boolean welfareTabNewStyle;

    @Deprecated
    public static int bookshelfTabIndex = 3;
    @Deprecated
    public static int welfareTabIndex = 1;
    /**
     * 0 = no text, 1, 2, 3 or 5 = the texts in getWelfareTipText. It keeps its value between
     * getWelfareTips calls, and that method's last step replaces only 0.
     */
    public static int welfareTipsType;
    /**
     * Holds at most one tip per key, because putTip replaces an existing entry with the same key.
     */
    private static ArrayMap<String, TabTipBean> tipsByKey = new ArrayMap<>();// 提示语Map集合
    /**
     * Compared against the new-version-gift text only in the legacy branch of scheduleWelfareTips;
     * clearWelfareTips nulls it.
     */
    private static String lastWelfareTip;
    /**
     * Guards initTips so presets load once. clearWelfareTips and an empty server body set it back
     * to false so presets load again.
     */
    private static boolean tipsInitialized;
    /**
     * Set when a tip request arrives before the tab list exists.
     */
    private static boolean pendingTipsRequest;

    /**
     * 更新进入福利页面时间
     */
    private static void saveWelfareEnterTime(long currentTime) {
        LOG.D(TAG, "进入福利页时间：" + DATE.getDateYMDHMS(currentTime));
        // getWelfareEnterTime reads this key with a default of -1, so any value <= 0 there means
        // the page was never entered.
        SPHelper.getInstance().setLong("sp_key_enter_welfare_timestamp", currentTime);
    }

    /**
     * 更新红点显示
     */
    public static void updateRedDot(boolean isShow) {
        // showType 2 marks the red dot. scheduleWelfareTips removes only showType 0 or 1, so the
        // dot stays until updateRedDot(false) runs or the map is cleared.
        if (isShow) {
            TabTipBean tabTipBean = new TabTipBean();
            tabTipBean.priorityKey = KEY_RED_POINT;
            tabTipBean.showType = 2;//红点格式.
            putTip(MainTabConfig.KEY_RED_POINT, tabTipBean);
        } else {
            removeTip(MainTabConfig.KEY_RED_POINT);
        }
    }

    /**
     * 记录进入福利页时间
     */
    public static void recordWelfareEnter() {
        // Uses server time when known, so the stored stamp compares consistently with the same
        // clock in getWelfareTips.
        saveWelfareEnterTime(PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * 提示语入口
     */
    public static void putTip(String key, TabTipBean tabTipBean) {
        // A null or empty key stores nothing. tabTipBean must not be null, because its toString is
        // logged before it is stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LOG.D(TAG, "updateOrAddTip: " + tabTipBean.toString());
        tipsByKey.put(key, tabTipBean);
    }

    /**
     * Only resets the next-show time and the preset guard. Existing map entries stay, and the next
     * getTopTip or refreshTips re-adds the presets.
     */
    public static void clearWelfareTips() {
        lastWelfareTip = null;
        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0);
        // 下次获取提示语时重新加载本地预设提示语
        tipsInitialized = false;
    }

    /**
     * 更新下次显示时间
     * 移除只显示一次的提示语
     */
    public static void scheduleWelfareTips() {
        // Example: at any time on a given day, getDayBegin returns that day's start, and adding
        // 86,400,000 ms gives the next day's start. That value becomes the next show time.
        long nextShowTime = DATE.getDayBegin(Util.getServerTimeOrPhoneTime()) + MainTabConfig.ONE_DAY_MILLIS;
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + nextShowTime);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", nextShowTime);
        // The new style works from the tip map. The legacy style only checks the last text shown.
        if (ABTestUtil.isWelfareTabShowNewStyle()) {
            TabTipBean topTip = getTopTip();
            if (topTip != null) {
                // The top tip must have a non-null priorityKey. Every tip built in this class sets
                // one.
                if (topTip.priorityKey.equals(KEY_NEWVERSION_GIFT)) {
                    LOG.D(TAG, "当前提示的是：" + "新版见面礼" + "--只显示一次，记录时间：" + nextShowTime);
                    // A positive show-once time makes initTips skip the new-version gift from then
                    // on, because it adds that gift only while the stored time is <= 0.
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTime);
                }
                // Text tips are dropped after being scheduled, so the next priority surfaces.
                // Example: with return gift and new gift both present, removing the return gift
                // makes the new gift the next top tip.
                if (topTip.showType == 0 || topTip.showType == 1) {
                    removeTip(topTip.priorityKey);
                }
            }
        } else {
            if ("新版见面礼".equals(lastWelfareTip)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前提示的是：" + lastWelfareTip + "--只显示一次，记录时间：" + nextShowTime);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTime);
            }
        }
    }

    /**
     * Builds the arguments for the welfare web page. The parameter is joined with '&' when the
     * incoming url already has '?', and with '?' otherwise. Example: a url containing "?a=1" gets
     * "&pca=channel-visit" after URL.appendURLParam runs.
     */
    private static Bundle buildWelfareBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitleBar", false);

        bundle.putBoolean("isShowLeftBtn", false);
        bundle.putBoolean("isAddPaddingTop", true);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("hideRightIcon", true);

        bundle.putBoolean("isHomePage", true);
        bundle.putString("channelName", title);
        bundle.putBoolean("loadDataOnVisible", true);
        if (url.contains("?")) {
            bundle.putString("url", URL.appendURLParam(url) + "&pca=channel-visit");
        } else {
            bundle.putString("url", URL.appendURLParam(url) + "?pca=channel-visit");
        }
        return bundle;
    }

    /**
     * Runs on the caller's thread: it creates a channel, attaches the listener, then issues the
     * GET. Response handling is posted to the UI thread, so map changes happen there.
     */
    static Runnable fetchTabTipsTask = new Runnable() {
        @Override
        public void run() {
            HttpChannel ch;
            ch = new HttpChannel();
            ch.setOnHttpEventListener((channel, event, obj) -> {
                // 5: 请求结果返回
                if (event != 5) {
                    return;
                }
                if (obj == null) {
                    return;
                }
                PluginRely.runOnUiThread(() -> {
                    try {
                        // A body that is not a String or not valid JSON throws here. The empty
                        // catch then leaves the tips untouched.
                        JSONObject resultJson = new JSONObject((String) obj);
                        LOG.D(TAG, "请求服务端tab提示语结果：" + resultJson);
                        int code = resultJson.optInt("code");
                        // Any non-zero code returns before the map is changed.
                        if (code != 0) return;
                        JSONObject data = resultJson.optJSONObject("body");
                        // An empty body drops every tip, the red dot included. tipsInitialized is
                        // reset so that refreshTips re-adds the presets.
                        if (data == null || data.length() <= 0) {
                            tipsByKey.clear();
                            tipsInitialized = false;
                            refreshTips();
                            return;
                        }

                        // Loads presets first, so the check below sees the return gift and new
                        // gift. If presets were already loaded, initTips does nothing.
                        refreshTips();
                        // 只有当回归礼，和新版福利礼没有提示的情况下，才显示 领现金，或 签到
                        hasPresetTip = tipsByKey.containsKey(KEY_PULL_LIVE) || tipsByKey.containsKey(KEY_NEWVERSION_GIFT);
                        if (!hasPresetTip) {
                            int status = data.optInt("status");
                            int rewardType = data.optInt("reward_type");
                            // Both old entries are cleared before one fresh entry is added. If
                            // status is not 2, neither remains.
                            removeTip(KEY_SIGN);
                            removeTip(KEY_GET_CASH);
                            if (status == 2) {
                                TabTipBean tabTipBean = new TabTipBean();
                                // Example: status 2 with reward_type 1 stores the cash tip under
                                // KEY_GET_CASH. Any other reward_type stores the sign-in tip under
                                // KEY_SIGN, both with showType 1.
                                if (rewardType == 1) {
                                    tabTipBean.name = "领现金";
                                    tabTipBean.priorityKey = KEY_GET_CASH;
                                } else {
                                    tabTipBean.name = "签到";
                                    tabTipBean.priorityKey = KEY_SIGN;
                                }
                                tabTipBean.showType = 1;
                                putTip(tabTipBean.priorityKey, tabTipBean);
                            }
                        } else {
                            LOG.D(TAG, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                        }

                        // 更新服务端控制的红点
                        boolean isShowRedDot = data.optBoolean("isShowRedDot");
                        updateRedDot(isShowRedDot);
                    } catch (Exception ignore) {
                    }
                });
            });
            // The listener is attached before the request is sent.
            String url = URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO);
            LOG.I(TAG, "请求tab提示：" + url);
            ch.getUrlString(url);
        }
    };

    /**
     * Example: when no entry time is saved (-1 or 0), the value stored is one millisecond before
     * today's start. getWelfareTips then finds a past, non-today visit and picks type 2 instead of
     * type 1.
     */
    public static void fixWelfareEnterTime() {
        long serverTime = PluginRely.getServerTimeOrPhoneTime();
        long enterTime = getWelfareEnterTime();
        if (enterTime <= 0) {
            long lastMillis = DATE.getDayBegin(serverTime) - 1;
            LOG.E(TAG, "版本变更，修正进入福利页时间：" + DATE.getDateYMDHMS(lastMillis));
            // 取当天开始时间前一毫秒使其落到前一天
            saveWelfareEnterTime(lastMillis);
        }
    }

    /**
     * getBottomTabs builds the list when it is null. Otherwise the task runs directly on the
     * calling thread.
     */
    public static void requestTabTips() {
        if (getBottomTabs() == null || getBottomTabs().isEmpty()) {
            pendingTipsRequest = true;
        } else {
            fetchTabTipsTask.run();
        }
    }

    /**
     * Presets reload only when tipsInitialized is false; otherwise this returns at once.
     */
    static void refreshTips() {
        initTips();
    }

    /**
     * A null or empty key is ignored, and removing an absent key changes nothing.
     */
    public static void removeTip(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        tipsByKey.remove(key);
    }

    public static boolean isBookstoreTab() {
        return currentTabIndex == TAB_BOOKSTORE;
    }

    public static boolean isBookshelfTab() {
        return currentTabIndex == TAB_BOOKSHELF;
    }

    public static boolean isShortPlayTab() {
        return currentTabIndex == TAB_SHORT_PLAY;
    }

    /**
     * In debug builds the log includes a stack trace to show the caller. getWelfareTips reads this
     * value through getBoxCountdownEndTime.
     */
    public static void setBoxCountdownEndTime(long end) {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "updateBoxCountDownEndTime: " + DATE.getDateYMDHMS(end)
                    + "\n" + Log.getStackTraceString(new Throwable()));
        }

        SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", end);
    }

    /**
     * Needs the list already built and currentTabIndex in 0..4. At its initial -1 this call
     * throws.
     */
    public static String getCurrentTabName() {
        return bottomTabs.get(currentTabIndex).tabName;
    }

    public static boolean isWelfareTab() {
        return currentTabIndex == WELFARE_INDEX;
    }

    /**
     * Compares against the deprecated bookshelfTabIndex, which starts at 3.
     */
    public static boolean isDefaultTabSelected() {
        return currentTabIndex == bookshelfTabIndex;
    }

    public static boolean isMineTab() {
        return currentTabIndex == MINE_INDEX;
    }

    /**
     * Returns null when BarConfigManager reports its global config as invalid, so callers must
     * handle null.
     */
    public static List<BarConfigBean> getGlobalBarConfigs() {
        if (BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return BarConfigManager.INSTANCE.getGlobalBarList();
        }
        return null;
    }

    /**
     * Same as createTabFragment without scrolling the welfare page to its task.
     */
    public static BaseFragment createFragment(int index) {
        return createTabFragment(index, false);
    }

    /**
     * Index 3 gives BKShelfContainerFragment, 0 gives BookLibraryFragment, 2 gives the welfare
     * page, and 1 gives ShortPlayerContainerFragment. Every other value, including 4 and -1, gives
     * MineFragment, so a fragment is always returned.
     */
    public static BaseFragment createTabFragment(int index, boolean isScrollToWelfareTask) {
        BaseFragment fragment = null;

        if (index == SHORT_PLAYER_INDEX) {
            fragment = new BKShelfContainerFragment();
        } else if (index == BOOKSHELF_INDEX) {
            fragment = new BookLibraryFragment();
        } else if (index == WELFARE_INDEX) {
            LOG.E("jump_welfare", "makeFragment : scrollTo ： " + isScrollToWelfareTask);
            // The scroll flag only appends the scrollToViewTaskType parameter. getWelfareParam
            // supplies the ad-related query part.
            String url = URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1&" + getWelfareParam() + (isScrollToWelfareTask ? "&scrollToViewTaskType=1006" : "");
            Bundle args = buildWelfareBundle(url, "福利");
            args.putString("event_parameter_page", "福利");
            args.putBoolean("needHandleImmersive", false);
            args.putBoolean("needHandleImmersive", false);
            args.putBoolean("is_in_main_tab", true);//是否在底Tab中
            // A plugin page registered for the url takes priority, and WebFragment with the same
            // arguments is the fallback.
            fragment = PluginPageOpener.openPluginPage(url, args);
            if (null == fragment) {
                fragment = WebFragment.createWithArgs(args);
            }
        } else if (index == BOOKSTORE_INDEX) {
            fragment = new ShortPlayerContainerFragment();
        } else {
            fragment = new MineFragment();
        }
        // 有对应插件页面时用插件页面替换
        String name = PluginPageOpener.mapPluginFragmentName(fragment.getClass().getName());
        BaseFragment newFragment = PluginPageOpener.openPluginPage(name, fragment.getArguments());
        if (newFragment != null) {
            fragment = newFragment;
        }
        return fragment;
    }

    /**
     * 在配置的底bar中查找指定 position 的 fragment
     *
     * @param tabPositionList bottombar 配置列表
     * @param position        查找的 position
     * @return 生成的fragment
     */
    private static BaseFragment createFragmentFromBarList(List<BarConfigBean> tabPositionList, int position, boolean isScrollToWelfareTask) {
        BarConfigBean targetTab = null;
        // 查找指定position的tab
        for (BarConfigBean tab : tabPositionList) {
            if (tab.getIndex() == position) {
                targetTab = tab;
                break;
            }
        }
        if (targetTab == null) {
            LOG.E(TAG, "在配置中找不到position: " + position);
            return null;
        }
        // 生成fragment
        String tabName = targetTab.getTitle();
        BaseFragment fragment = null;
        switch (tabName) {
            case "bookshelf": {
                fragment = new BKShelfContainerFragment();
                break;
            }
            case "bookstore": {
                fragment = new BookLibraryFragment();
                break;
            }
            case "welfare": {
                LOG.E("jump_welfare", "makeFragmentFromBarList : scrollTo ： " + isScrollToWelfareTask);
                String url = URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1&" + getWelfareParam() + (isScrollToWelfareTask ? "&scrollToViewTaskType=1006" : "");
                Bundle args = buildWelfareBundle(url, "福利");
                args.putString("event_parameter_page", "福利");
                args.putBoolean("needHandleImmersive", false);
                args.putBoolean("needHandleImmersive", false);
                args.putBoolean("is_in_main_tab", true);
                fragment = PluginPageOpener.openPluginPage(url, args);
                if (fragment == null) {
                    fragment = WebFragment.createWithArgs(args);
                }
                break;
            }
            case "shortplayer": {
                fragment = new ShortPlayerContainerFragment();
                break;
            }
            case "mine": {
                fragment = new MineFragment();
                break;
            }
            default:
                LOG.E(TAG, "未知的tab名称: " + targetTab.getName());
                return null;
        }
        String name = PluginPageOpener.mapPluginFragmentName(fragment.getClass().getName());
        BaseFragment newFragment = PluginPageOpener.openPluginPage(name, fragment.getArguments());
        if (newFragment != null) {
            fragment = newFragment;
        }
        return fragment;
    }

    /**
     * Example: if old index 2 maps to a tab name that the current navigation places at 1, the
     * result is 1. If the name is empty or has no position, the old index is returned unchanged.
     */
    public static int mapOldTabIndex(int oldTabIndex) {
        String tabNameField = NaviManager.INSTANCE.getNaviByOldIndex(oldTabIndex);
        if (TextUtils.isEmpty(tabNameField)) {
            return oldTabIndex;
        }
        int newTabIndex = NaviManager.INSTANCE.getIndexByTabName(tabNameField);
        return newTabIndex == NO_TAB_INDEX ? oldTabIndex : newTabIndex;
    }

    /**
     * Returns "" when tips are not configured. A valid server bubble returns its desc and leaves
     * welfareTipsType as it was. Otherwise the type comes from the entry time: never entered gives
     * 1. Entered on an earlier day gives 2. Entered today with the box ended and owned by the
     * current user gives 3; otherwise 0. A logged-out user with type 0 gets 5.
     */
    public static String getWelfareTips(WelfareTabBubbleBean welfareTabBubbleBean, boolean isTipsConfigNil) {
        // 未配置时返回空字符串
        if (isTipsConfigNil) {
            LOG.W("WelfareTabBubbleFetcher", "config 未配置， 无法获取tips文案");
            return "";
        }
        // 1. 优先使用服务端数据
        long welfareEnterTime = getWelfareEnterTime();
        LOG.I("WelfareTabBubbleFetcher", "上次进入福利页时间: " + DATE.getDateYMDHM(welfareEnterTime) + "---当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "getWelfareTips 服务端数据:" + (welfareTabBubbleBean == null ? "null" : welfareTabBubbleBean.toString()));
        }
        if (welfareTabBubbleBean != null && welfareTabBubbleBean.isValid()) {
            return welfareTabBubbleBean.desc;
        }

        // 2. 从未进入过福利页面 —— 新人大礼包
        if (welfareEnterTime <= 0) {
            LOG.D("WelfareTabBubbleFetcher", "命中 从未进入过福利页");
            welfareTipsType = 1;
        } else {
            // 3. 今日未进入福利页面 —— 立即签到
            // 宝箱倒计时已结束且为当前用户 —— 开宝箱
            // 其余状况为 0
            boolean isTodayEnteredWelfarePage = DATE.isSameDayOfMillis(welfareEnterTime, PluginRely.getServerTimeOrPhoneTime());
            if (!isTodayEnteredWelfarePage) {
                LOG.D("WelfareTabBubbleFetcher", "命中 今日未进入福利页");
                if (welfareTipsType != 2) {
                    welfareTipsType = 2;
                }
            } else {
                String boxCountDownUser = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
                long endtime = getBoxCountdownEndTime();
                if (PluginRely.isDebuggable()) {
                    LOG.D("WelfareTabBubbleFetcher", "开宝箱条件 user:" + boxCountDownUser + ", 宝箱结束时间:" + endtime + ", 当前时间：" + PluginRely.getServerTimeOrPhoneTime());
                }
                // endtime >= 0 excludes the -1 default, so no box tip appears until an end time
                // has been stored. The end time must already have passed, and the stored box user
                // must equal the current user name.
                if (endtime >= 0 && endtime <= PluginRely.getServerTimeOrPhoneTime() && boxCountDownUser.equals(Account.getInstance().getUserName())) {
                    LOG.D("WelfareTabBubbleFetcher", "命中 开宝箱");
                    welfareTipsType = 3;
                } else {
                    welfareTipsType = 0;
                }
            }
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "mWelfareTipsType:" + welfareTipsType + ", 是否登录：" + PluginRely.isLoginSuccess());
        }
        // 4. 没登录赚钱
        if (welfareTipsType == 0 && !PluginRely.isLoginSuccess()) {
            LOG.D("WelfareTabBubbleFetcher", "命中 默认 赚钱");
            welfareTipsType = 5;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, TextUtils.isEmpty(getWelfareTipText()) ? "目前提示语为空！空！空！" : getWelfareTipText());
        }
        LOG.D("WelfareTabBubbleFetcher", !TextUtils.isEmpty(getWelfareTipText()) ? getWelfareTipText() : "目前提示语为空！空！空！");
        // Type 0 yields "", which means no text.
        return getWelfareTipText();
    }

    /**
     * Priority: return gift, then new-version gift, then cash, then sign-in, then red dot. Returns
     * null on an empty map or when none of these keys is present.
     */
    public static TabTipBean getTopTip() {
        // 首次调用时加载本地预设提示语
        initTips();
        if (Util.isEmpty(tipsByKey)) {
            return null;
        }
        TabTipBean tipLive = tipsByKey.get(KEY_PULL_LIVE);
        if (tipLive != null) {
            return tipLive;
        }
        TabTipBean tipNewGift = tipsByKey.get(KEY_NEWVERSION_GIFT);
        if (tipNewGift != null) {
            return tipNewGift;
        }
        TabTipBean tipGetCash = tipsByKey.get(KEY_GET_CASH);
        if (tipGetCash != null) {
            return tipGetCash;
        }
        TabTipBean tipSign = tipsByKey.get(KEY_SIGN);
        if (tipSign != null) {
            return tipSign;
        }
        TabTipBean tabTipBean = tipsByKey.get(KEY_RED_POINT);
        return tabTipBean;
    }

    /**
     * Sends the command through the ad proxy and reads the reply. Returns "" when the proxy or the
     * response is null. Bundle.getString gives null when the reply lacks the key.
     */
    public static String getWelfareParam() {
        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle request = new Bundle();
            request.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            Bundle response = adProxy.transact(request, null);
            if (response != null) {
                return response.getString("PARAMS_WELFARE_PARAM");
            }
        }
        return "";
    }

    /**
     * Types 0, 4 and any other value fall through to "".
     */
    private static String getWelfareTipText() {
        switch (welfareTipsType) {
            case 1:
                return "新人大礼包";
            case 2:
                return "立即签到";
            case 3:
                return "开宝箱";
            case 5:
                return "赚钱";
        }
        return "";
    }

    /**
     * -1 when never saved. Callers treat any value <= 0 as never entered.
     */
    public static long getWelfareEnterTime() {
        return SPHelper.getInstance().getLong("sp_key_enter_welfare_timestamp", -1);
    }

    /**
     * -1 when never saved, which the >= 0 check in getWelfareTips rejects.
     */
    public static long getBoxCountdownEndTime() {
        return SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", -1);
    }

    /**
     * The flag is set before loading, so later calls return at once until clearWelfareTips or an
     * empty server body resets it.
     */
    private static void initTips() {
        if (tipsInitialized) {
            return;
        }
        tipsInitialized = true;
        hasPresetTip = false;

        // 活跃提升任务提示语过期时间，有效期截止
        long deadTime = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0);
        // The return gift is added only while the stored deadline is still in the future. A passed
        // deadline does not remove an entry that is already in the map.
        if (deadTime > PluginRely.getServerTimeOrPhoneTime()) {
            TabTipBean tabTipBean = new TabTipBean();
            tabTipBean.priorityKey = KEY_PULL_LIVE;
            tabTipBean.name = "回归礼";
            tabTipBean.showType = 0;
            putTip(tabTipBean.priorityKey, tabTipBean);
            hasPresetTip = true;
            LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(deadTime) + "添加 提示语： 回归礼");
        }

        // 新版见面礼
        long showOnceTime = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0);
        // Stays while the show-once time is 0 or negative; scheduleWelfareTips stores a positive
        // one.
        if (showOnceTime <= 0) {
            TabTipBean tabTipBean = new TabTipBean();
            tabTipBean.priorityKey = KEY_NEWVERSION_GIFT;
            tabTipBean.name = "新版见面礼";
            tabTipBean.showType = 0;
            hasPresetTip = true;
            putTip(tabTipBean.priorityKey, tabTipBean);
        }

        // 有预设提示语时，移除领现金和签到
        if (hasPresetTip) {
            removeTip(KEY_GET_CASH);
            removeTip(KEY_SIGN);
        }
    }

    /**
     * Plain holder stored in the tip map. In this class, showType 0 marks preset text, 1 marks
     * server text and 2 marks the red dot.
     */
    public static class TabTipBean {

        /**
         * 提示语
         */
        public String name;

        /**
         * 提示优先级对应的Key
         */
        public String priorityKey;

        public int showType;

        @Override
        public String toString() {
            return "TabTipBean{" +
                    "name='" + name + '\'' +
                    ", mPriorityKey='" + priorityKey + '\'' +
                    ", showType=" + showType +
                    '}';
        }
    }

    /**
     * Tab descriptor: icon fields hold drawable resource ids, and type holds a TAB_* value.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabIconNormalDark;
        public int tabIconSelectedDark;
        public String tabName;
        public String tabUrl;
        public int type;
        public int rawResSelected;
        public int rawResNormal;
        public int tabIndex;
        public String tabConfigType;
    }

    /**
     * Builds the list once in this fixed order: store, short play, welfare, shelf, mine. Later
     * calls return the same list.
     */
    public static List<BookStoreBottomTab> getBottomTabs() {
        if (bottomTabs != null) {
            return bottomTabs;
        }
        welfareTabNewStyle = ABTestUtil.isWelfareTabShowNewStyle();
        bottomTabs = new ArrayList<>();
        BookStoreBottomTab bookStore = new BookStoreBottomTab();
        bookStore.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        bookStore.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        bookStore.tabIconNormalDark = R.drawable.main_tab_icon_store_dark;
        bookStore.tabIconSelectedDark = R.drawable.main_tab_icon_store_dark_selected;
        bookStore.tabName = "书城";
        // Only the store and shelf tabs set a url; the other three leave it null.
        bookStore.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        bookStore.type = TAB_BOOKSTORE;
        bottomTabs.add(bookStore);

        BookStoreBottomTab wel = new BookStoreBottomTab();
        wel.tabIconNormal = R.drawable.main_tab_icon_short_play_light;
        wel.tabIconSelected = R.drawable.main_tab_icon_short_play_light_select;
        wel.tabIconNormalDark = R.drawable.main_tab_icon_shortplay_dark;
        wel.tabIconSelectedDark = R.drawable.main_tab_icon_shortplay_dark_selected;
        wel.tabName = "短剧";
        wel.type = TAB_SHORT_PLAY;
        bottomTabs.add(wel);

        BookStoreBottomTab shortplayer = new BookStoreBottomTab();
        shortplayer.tabIconNormal = R.drawable.main_tab_icon_welfare_n_ic;
        shortplayer.tabIconSelected = R.drawable.main_tab_icon_welfare_p_ic;
        shortplayer.tabIconNormalDark = R.drawable.main_tab_icon_welfare_dark;
        shortplayer.tabIconSelectedDark = R.drawable.main_tab_icon_welfare_p_ic;
        shortplayer.tabName = "福利";
        shortplayer.type = TAB_WELFARE;
        bottomTabs.add(shortplayer);

        BookStoreBottomTab shelf = new BookStoreBottomTab();
        shelf.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        shelf.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        shelf.tabIconNormalDark = R.drawable.main_tab_icon_shelf_dark;
        shelf.tabIconSelectedDark = R.drawable.main_tab_icon_shelf_p_new;
        shelf.tabName = "书架";
        shelf.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        shelf.type = TAB_BOOKSHELF;
        bottomTabs.add(shelf);


        BookStoreBottomTab mine = new BookStoreBottomTab();
        mine.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mine.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mine.tabIconNormalDark = R.drawable.main_tab_icon_mine_dark;
        mine.tabIconSelectedDark = R.drawable.main_tab_icon_mine_p_new;
        mine.tabName = "我的";
        mine.type = TAB_MINE;
        bottomTabs.add(mine);

        return bottomTabs;
    }
}
