/*
 * Static state and helpers for the main screen's bottom bar: the selected tab index, a default
 * two-entry tab list, the fragment built for each tab, and the short tips shown on the welfare
 * tab. Tab tips sit in a map keyed by priority key; initDefaultTips fills it from stored
 * preferences, fetchTabTipsTask updates it from a server response on the UI thread, and
 * getActiveTip returns one entry by a fixed key order. getWelfareTipsText uses a separate numeric
 * tip type, chosen from server bubble data, the stored welfare-entry time and the box countdown.
 * Fragments are built either by index or from bar config, and each is replaced by a
 * DynamicFragmentFactory fragment when that factory returns one.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.dj.guaman.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicFragmentFactory;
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

    //region Tab组件相关
    /**
     * 当前选中的tab
     */
    public static int currentTab = -1;

    //region 新版默认配置
    public static final int bookshelfTab = 0, bookstoreTab = 1;
    //endregion
    /**
     * 旧版tab位置常量
     */
    @Deprecated
    public static final int legacyWelfareTab = 2, legacyMineTab = 4;

    @Deprecated
    public static final int legacyBookshelfTab = 0;
    @Deprecated
    public static int legacyBookstoreTab = 1;

    @Deprecated
    public static int shortPlayerTab = 3;

    /**
     * 兼容旧代码
     */
    @Deprecated
    public static int legacyShortPlayerTab = 3;
    //endregion

    public static int oneDayMillis = 24 * 60 * 60 * 1000;

    /**
     * 福利Tab所在位置
     */
    public static final int welfareTabIndex = 1;

    /**
     * Same value, 5, as tipTypeEarn, which is the constant isEarnMoneyTab actually compares
     * against.
     */
    public static final int earnMoneyTab = 5;

    /**
     * Set by refreshTabTips when there are no bottom tabs, to mark that a tip request is waiting.
     */
    private static boolean pendingWelfareEnter;

    /**
     * welfare tab显示的tips
     *
     */
    private static String currentTipTitle;
    /**
     * Null until the first getBottomTabs call, which builds it once; later calls return the same
     * list.
     */
    private static List<BookStoreBottomTab> bottomTabs;
    //endregion
    public static boolean welfareTabNewStyle;

    /**
     * Snapshot of the welfare-tab style A/B flag, taken when the bottom tabs are first built.
     */
    public static boolean welfareTabNewStyleCached;

    public static boolean tabTipEnabled = false;
    public static boolean tabTipShown = false;
    public static boolean tabTipRefreshed;
    /**
     * Map keys for tipBeans; getActiveTip checks them in the order pull-live, new-version gift,
     * get-cash, sign, red point.
     */
    public static final String pullLiveKey = "key_pull_live"; //拉活key，最高优先级
    public static final String redPointKey = "key_red_point";  //红点
    public static final String signKey = "key_sign";        //签到
    public static final String getCashKey = "key_get_cash";      //领现金
    public static final String newVersionGiftKey = "key_newversion_gift"; //新版见面礼
    /**
     * True while a local pull-live or new-version gift tip is stored. While it is true, the server
     * sign and get-cash tips are not added.
     */
    private static volatile boolean localTipShown = false;//本地有没有展示拉活任务或新版见面礼

    /**
     * Makes initDefaultTips add local tips only once. resetWelfareTips and an empty server body
     * set it back to false so the next call rebuilds them.
     */
    private static boolean tipsInitialized = false;//本地是否初始化过tip，只初始化一次
    /**
     * Two separate value scales share this block: TabTipBean.showType uses 0, 1 and 2, and
     * welfareTipsType uses 0 to 5. Some constants therefore overlap, for example tipTypeNewbie and
     * tipTypeNewbieLegacy are both 1, and tipTypeSign and welfareTipSign are both 2.
     */
    public static final int tipTypeInvalid = -1; //无
    public static final int tipTypeDefault = 0;  //纯文本
    private static final int tipTypeNewbieLegacy = 1;  //新人大礼包
    public static final int tipTypeNewbie = 1;   //签到文字
    public static final int tipTypeSign = 2;        //红点
    private static final int welfareTipSign = 2;        //立即签到
    private static final int tipTypeFour = 4;        //运营tips
    private static final int tipTypeNone = 0;        //无tips
    private static final int tipTypeEarn = 5;        //赚钱---默认样式

    private static final String logTag = "MainTabConfig";

    /**
     * 福利tab上的tips类型
     * 0-->无tips
     * 1-->新人大礼包
     * 2-->立即签到
     * 3-->开宝箱
     * 4-->运营tips
     * 5-->赚钱---默认样式
     */
    public static int welfareTipsType;
    /**
     * welfareTipsType value for the open-box tip; getTipText maps it to "开宝箱".
     */
    private static final int openBoxTipType = 3;

    /**
     * 底Bar福利tab的提示语，按key存储
     */
    private static ArrayMap<String, TabTipBean> tipBeans = new ArrayMap<>();

    /**
     * 恢复warfareTips
     */
    public static void resetWelfareTips() {
        // Clears the stored next-show time and the init flag, so the next getActiveTip call
        // re-adds the local defaults. Entries already in tipBeans are kept.
        currentTipTitle = null;//重置tips展示类型
        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0);
        tipsInitialized = false;
    }


    /**
     * Display and routing data for one bottom tab. Only the icons, name, url and type are filled
     * by getBottomTabs.
     */
    public static class BookStoreBottomTab implements Serializable {
        /**
         * tab 图标
         */
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabIconNormalDark;
        public int tabIconSelectedDark;
        public int rawResNormal;
        public int rawResSelected;
        /**
         * tab 名字
         */
        public String tabName;
        /**
         * config_type
         */
        public String tabConfigType;
        /**
         * 书城、我的的Url
         */
        public String tabUrl;
        /**
         * Business id of the tab, not a style: getBottomTabs sets 0 for the bookstore entry and 1
         * for the "mine" entry.
         */
        public int type;
        public int tabIndex;
    }

    /**
     * 请求tab提示语，底Bar还没有tab时只记下待请求
     */
    public static void refreshTabTips() {
        // getBottomTabs builds the default list on its first call, so this check also triggers
        // that build.
        if (getBottomTabs() == null || getBottomTabs().isEmpty()) {
            pendingWelfareEnter = true;
        } else {
            // Runs on the caller's thread, but it only starts the HTTP request; the response is
            // handled later in the listener.
            fetchTabTipsTask.run();
        }
    }

    /**
     * Package-visible entry to initDefaultTips, used by the fetch callback.
     */
    static void ensureTipsInit() {
        initDefaultTips();
    }

    /**
     * 初始化本地默认提示语
     */
    private static void initDefaultTips() {
        if (tipsInitialized) {
            return;
        }
        tipsInitialized = true;
        // Reset before the checks so the flag reflects only what this run adds.
        localTipShown = false;
        //pull live
        long activeUserInvalidTime = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0);
        // The pull-live deadline is read from SPHelperTemp, and the tip is added only while the
        // deadline is in the future. Example: deadline 1,000 and now 900 adds "回归礼"; now 1,100
        // adds nothing.
        if (activeUserInvalidTime > PluginRely.getServerTimeOrPhoneTime()) {
            TabTipBean bean = new TabTipBean();
            bean.priorityKey = pullLiveKey;
            bean.name = "回归礼";
            bean.showType = tipTypeDefault;
            putTip(pullLiveKey, bean);
            localTipShown = true;
            LOG.E(logTag, "拉活任务有效期截止：" + DATE.getDateYMDHMS(activeUserInvalidTime) + "添加 提示语： 回归礼");
        }

        //newVersion gift
        long showNewVersionTipsTime = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0);
        // A stored value of 0 or less means the gift tip was never recorded as shown.
        // saveNextWelfareTipsTime later writes a positive timestamp to this key, which stops the
        // tip from being re-added.
        if (showNewVersionTipsTime <= 0) {//未曾展示过 新版见面礼
            TabTipBean bean = new TabTipBean();
            bean.priorityKey = newVersionGiftKey;
            bean.name = "新版见面礼";
            bean.showType = tipTypeDefault;
            localTipShown = true;
            putTip(bean.priorityKey, bean);
        }

        //local newbie or sign
        if (localTipShown) {
            // Any local tip replaces sign and get-cash tips that are already stored.
            removeTip(getCashKey);
            removeTip(signKey);
        }
    }

    /**
     * An empty key is ignored, and an existing key is overwritten. The bean must be non-null
     * because its toString is called for the log.
     */
    public static void putTip(String key, TabTipBean bean) {
        if (!TextUtils.isEmpty(key)) {
            LOG.D(logTag, "updateOrAddTip: " + bean.toString());
            tipBeans.put(key, bean);
        }
    }

    /**
     * The red-point tip has no name; its showType 2 is the red-dot type in TabTipBean's scale.
     */
    public static void setRedPointTip(boolean isShowRedDot) {
        if (isShowRedDot) {
            TabTipBean tipBean = new TabTipBean();
            tipBean.priorityKey = MainTabConfig.redPointKey;
            tipBean.showType = MainTabConfig.tipTypeSign;
            putTip(redPointKey, tipBean);
        } else {
            removeTip(MainTabConfig.redPointKey);
        }
    }

    /**
     * Stores the box end time that getBoxCountDownEndTime returns for the open-box check in
     * getWelfareTipsText. Debug builds log a stack trace to show the caller.
     */
    public static void setBoxCountDownEndTime(long serverEnd) {
        if (PluginRely.isDebuggable()) {
            LOG.D(logTag, "updateBoxCountDownEndTime: " + DATE.getDateYMDHMS(serverEnd) + "\n" + Log.getStackTraceString(new Throwable()));
        }
        SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", serverEnd);
    }

    /**
     * An empty key is ignored; removing a missing key has no effect.
     */
    public static void removeTip(String key) {
        if (!TextUtils.isEmpty(key)) {
            tipBeans.remove(key);
        }
    }

    /**
     * One welfare-tab tip; priorityKey is both its map key and what decides its rank in
     * getActiveTip.
     */
    public static class TabTipBean {
        public String name; //提示语名字
        public String priorityKey;//tips的key，相当于优先级
        public int showType;  //类型， 0-->纯文本 1-->签到文字（"签到"） 2->红点

        public TabTipBean() {
        }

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
     * Each run creates its own HttpChannel. The listener waits for the response and then posts the
     * parsing to the UI thread, so tipBeans is changed only there by this task.
     */
    static Runnable fetchTabTipsTask = new Runnable() {
        @Override
        public void run() {
            HttpChannel mChannel = new HttpChannel();
            mChannel.setOnHttpEventListener((channel, event, data) -> {
                // Only event code 5 with non-null data goes on; every other event is ignored.
                if (event != 5 || data == null)
                    return;
                //异步线程
                PluginRely.runOnUiThread(() -> {
                    try {
                        // The data is treated as a JSON string. Any cast or parse error is caught
                        // below and leaves the tips unchanged.
                        JSONObject json = new JSONObject((String) data);
                        LOG.D(logTag, "请求服务端tab提示语结果：" + json);
                        // A non-zero server code leaves every tip as it was.
                        if (json.optInt("code") != 0) {
                            return;
                        }
                        JSONObject body = json.optJSONObject("body");
                        if (body == null || body.length() <= 0) {
                            // This clears every tip, including the local ones. The init flag is
                            // reset so that ensureTipsInit adds the local defaults back.
                            tipBeans.clear();
                            tipsInitialized = false;
                            ensureTipsInit();
                            return;
                        }

                        //初始化本地默认提示语
                        ensureTipsInit();

                        // Recomputed from the map rather than trusted, because the map may have
                        // changed since initDefaultTips set the flag.
                        localTipShown = tipBeans.containsKey(pullLiveKey) || tipBeans.containsKey(newVersionGiftKey);
                        if (!localTipShown) {
                            // Old sign and cash tips are always cleared first, and then at most
                            // one is added. Example: status 2 with reward_type 1 stores "领现金"
                            // under getCashKey; status 2 with reward_type 0 stores "签到" under
                            // signKey; any other status stores neither.
                            int status = body.optInt("status");
                            int rewardType = body.optInt("reward_type");
                            removeTip(signKey);
                            removeTip(getCashKey);
                            if (status == 2) {//可签到
                                TabTipBean tipBean = new TabTipBean();
                                if (rewardType == 1) {//领现金
                                    tipBean.name = "领现金";
                                    tipBean.priorityKey = getCashKey;
                                } else {//只是签到
                                    tipBean.name = "签到";
                                    tipBean.priorityKey = signKey;
                                }
                                tipBean.showType = MainTabConfig.tipTypeNewbie;
                                putTip(tipBean.priorityKey, tipBean);
                            }
                        } else {
                            LOG.D(logTag, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                        }

                        // Applied whether or not a local tip is shown. A missing field reads as
                        // false, which removes the red point.
                        boolean isShowRedDot = body.optBoolean("isShowRedDot");
                        MainTabConfig.setRedPointTip(isShowRedDot);
                    } catch (Exception ignored) {
                    }
                });
            });

            LOG.I(logTag, "请求tab提示：" + URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));
            // The request URL is built by appendURLParam separately for the log and for the
            // request.
            mChannel.getUrlString(URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));

        }
    };

    public static boolean isBookstoreTabShown() {
        // Compares with the literal 1, which equals bookstoreTab.
        return currentTab == 1;
    }

    /**
     * Tips are picked in a fixed order: pull-live, then new-version gift, then get-cash, then
     * sign, then red point. The local defaults are added first, and null is returned when no tip
     * is stored.
     */
    public static TabTipBean getActiveTip() {
        // initDefaultTips returns at once after its first run, so this call costs little once tips
        // are set up.
        initDefaultTips();
        if (Util.isEmpty(tipBeans)) {
            return null;
        }
        TabTipBean pullLiveBean = tipBeans.get(pullLiveKey);
        if (pullLiveBean != null) {
            return pullLiveBean;
        }
        TabTipBean gift = tipBeans.get(newVersionGiftKey);
        if (gift != null) {
            return gift;
        }

        TabTipBean getCash = tipBeans.get(getCashKey);
        if (getCash != null) {
            return getCash;
        }

        TabTipBean sign = tipBeans.get(signKey);
        if (sign != null) {
            return sign;
        }
        // The red point is returned only when no text tip is stored. Null is returned when none of
        // the five keys is present.
        return tipBeans.get(redPointKey);
    }

    /**
     * Maps welfareTipsType to a label. Type 0 (none), type 4 (operations) and any other value give
     * an empty string.
     */
    private static String getTipText() {
        if (welfareTipsType == tipTypeNewbieLegacy) {
            return "新人大礼包";
        } else if (welfareTipsType == welfareTipSign) {
            return "立即签到";
        } else if (welfareTipsType == openBoxTipType) {
            return "开宝箱";
        } else if (welfareTipsType == tipTypeEarn) {
            return "赚钱";
        }
        return "";
    }


    /**
     * 专门为福利页的提示服务
     *
     * @param clientTips  服务端下发的气泡数据
     * @param configError 配置是否缺失
     * @return 提示语
     */
    public static String getWelfareTipsText(WelfareTabBubbleBean clientTips, boolean configError) {
        // Returns early without changing welfareTipsType.
        if (configError) {
            LOG.W("WelfareTabBubbleFetcher", "config 未配置， 无法获取tips文案");
            return "";
        }
        long lastEnterWelfareTime = getEnterWelfareTime();
        LOG.I("WelfareTabBubbleFetcher", "上次进入福利页时间: " + DATE.getDateYMDHM(lastEnterWelfareTime)
                + "---当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));

        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "getWelfareTips " +
                    "服务端数据:" + (clientTips == null ? "null" : clientTips.toString()));
        }
        // Valid server bubble data wins and its desc is returned directly. welfareTipsType keeps
        // its earlier value, and the not-logged-in fallback below is skipped.
        if (clientTips != null && clientTips.isValid()) {
            //有服务端数据,直接使用服务端数据
            return clientTips.desc;

        } else if (lastEnterWelfareTime <= 0) {
            //从未进入过福利页，强制显示
            LOG.D("WelfareTabBubbleFetcher", "命中 从未进入过福利页");

            // getEnterWelfareTime gives -1 when nothing is stored, so a user who never entered the
            // welfare page gets type 1, "新人大礼包".
            welfareTipsType = tipTypeNewbieLegacy;
        } else if (!DATE.isSameDayOfMillis(lastEnterWelfareTime, PluginRely.getServerTimeOrPhoneTime())) {//今日未进入福利页
            LOG.D("WelfareTabBubbleFetcher", "命中 今日未进入福利页");
            //重置tips
            if (welfareTipsType != welfareTipSign) {
                welfareTipsType = welfareTipSign;
            }
        } else {
            String boxCountDownUser = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
            long boxCountDownEndTime = getBoxCountDownEndTime();
            if (PluginRely.isDebuggable()) {
                LOG.D("WelfareTabBubbleFetcher", "开宝箱条件 " +
                        "user:" + boxCountDownUser +
                        ", 宝箱结束时间:" + boxCountDownEndTime +
                        ", 当前时间：" + PluginRely.getServerTimeOrPhoneTime());
            }
            // Same-day visit: the open-box tip needs a stored end time (not the -1 default) that
            // has passed, stored for the current user name. Example: end 1,000, now 1,200,
            // matching user gives type 3; if no user is stored, the "def" default usually fails
            // the match.
            if (boxCountDownEndTime >= 0 && boxCountDownEndTime <= PluginRely.getServerTimeOrPhoneTime() && boxCountDownUser.equals(Account.getInstance().getUserName())) {
                LOG.D("WelfareTabBubbleFetcher", "命中 开宝箱");
                welfareTipsType = openBoxTipType;
            } else {
                welfareTipsType = tipTypeNone;
            }
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "mWelfareTipsType:" + welfareTipsType + ", 是否登录：" + PluginRely.isLoginSuccess());
        }


        // With no other tip and no login, type 5 "赚钱" is used.
        if (welfareTipsType == tipTypeNone && !PluginRely.isLoginSuccess()) {
            //默认赚钱
            LOG.D("WelfareTabBubbleFetcher", "命中 默认 赚钱");
            welfareTipsType = tipTypeEarn;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D(logTag, TextUtils.isEmpty(getTipText()) ? "目前提示语为空！空！空！" : getTipText());
        }
        LOG.D("WelfareTabBubbleFetcher", TextUtils.isEmpty(getTipText()) ? "目前提示语为空！空！空！" : getTipText());
        // The text is derived from the welfareTipsType chosen above.
        return getTipText();
    }

    /**
     * 从广告模块获取福利页链接参数
     */
    public static String getWelfareParam() {
        // Asks the ad module for the welfare URL parameters through a command Bundle. It returns
        // "" when the proxy or reply is missing, and null when the reply lacks the key.
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (mAdProxy != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            data = mAdProxy.transact(data, null);
            if (data != null) {
                return data.getString("PARAMS_WELFARE_PARAM");
            }
        }
        return "";
    }


    /**
     * The stored time is what getWelfareTipsText uses for its never-entered and same-day checks.
     */
    public static void recordWelfareEnterTime() {
        saveEnterWelfareTime(PluginRely.getServerTimeOrPhoneTime());
    }

    private static void saveEnterWelfareTime(long timestamp) {
        LOG.D(logTag, "进入福利页时间：" + DATE.getDateYMDHMS(timestamp));
        SPHelper.getInstance().setLong("sp_key_enter_welfare_timestamp", timestamp);
    }

    public static long getEnterWelfareTime() {
        // -1 means no entry time has been recorded.
        long time = SPHelper.getInstance().getLong("sp_key_enter_welfare_timestamp", -1);
        return time;
    }

    public static void saveNextWelfareTipsTime() {
        // Example: if today starts at D, the next show time is D + 86,400,000, the start of
        // tomorrow.
        long currentTime = DATE.getDayBegin(Util.getServerTimeOrPhoneTime());
        long nextShowTime = currentTime + oneDayMillis;
        LOG.E(logTag, "WelfareTips--下次展示时间戳" + nextShowTime);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", nextShowTime);

        // Under the new style, the active tip is read before any removal. A gift tip gets a
        // positive timestamp so initDefaultTips skips it from then on. Text tips (showType 0 or 1)
        // are removed once shown, while the red point (2) stays.
        if (ABTestUtil.isWelfareTabShowNewStyle()) {//新样式开
            TabTipBean welfareTabTips = getActiveTip();//获取当前显示的tips
            if (welfareTabTips != null) {
                if (welfareTabTips.priorityKey.equals(MainTabConfig.newVersionGiftKey)) {//新版见面礼tips，只显示一次
                    LOG.D(logTag, "当前提示的是：新版见面礼--只显示一次，记录时间：" + nextShowTime);
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTime);
                }
                if (welfareTabTips.showType == tipTypeDefault || welfareTabTips.showType == tipTypeNewbie) { //纯文本or签到文字  展示一次就移除
                    MainTabConfig.removeTip(welfareTabTips.priorityKey);
                }
            }
        } else {//新样式没开
            // Under the old style only the stored tip title is checked, and the tipBeans map is
            // not touched.
            if ("新版见面礼".equals(currentTipTitle)) {//新版见面礼tips，只显示一次
                if (PluginRely.isDebuggable()) {
                    LOG.D(logTag, "当前提示的是：" + currentTipTitle + "--只显示一次，记录时间：" + nextShowTime);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTime);
            }
        }
    }

    public static boolean isBookshelfTab() {
        return currentTab == bookshelfTab;
    }

    public static boolean isBookstoreTabChecked() {
        return currentTab == bookstoreTab;
    }

    /**
     * Same check as isBookstoreTabChecked.
     */
    public static boolean isBookstoreTabSelected() {
        return currentTab == bookstoreTab;
    }

    /**
     * 判断是否正处于短剧独立tab中
     */
    public static boolean isShortPlayerTab() {
        // shortPlayerTab is a mutable static that starts at 3.
        return currentTab == shortPlayerTab;
    }

    /**
     * 判断是否正处于赚钱独立tab中
     */
    public static boolean isEarnMoneyTab() {
        // Compares with tipTypeEarn (5), the same value as earnMoneyTab.
        return currentTab == tipTypeEarn;
    }

    /**
     * 纠正福利页进入时间
     */
    public static void correctWelfareEnterTime() {
        // When no entry time is stored, it stores one millisecond before today's start.
        // getWelfareTipsText then sees a past day and picks the sign tip (2) instead of the newbie
        // tip (1).
        if (MainTabConfig.getEnterWelfareTime() <= 0) {
            LOG.E("MainTabConfig", "版本变更，修正进入福利页时间：" + DATE.getDateYMDHMS(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1));
            MainTabConfig.saveEnterWelfareTime(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1);
        }
    }

    /**
     * -1 when nothing is stored; this fails the >= 0 open-box check.
     */
    public static long getBoxCountDownEndTime() {
        return SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", -1);
    }

    // region tab动态配置数据处理
    public static String getCurrentTabName() {
        // Requires that getBottomTabs has already built the list and that currentTab is within its
        // range; otherwise this call throws.
        return bottomTabs.get(currentTab).tabName;
    }

    public static List<BookStoreBottomTab> getBottomTabs() {
        if (bottomTabs != null) return bottomTabs;

        // Snapshotted alongside the one-time list build, so both reflect the same moment.
        welfareTabNewStyleCached = ABTestUtil.isWelfareTabShowNewStyle();

        // Default list: index 0 is the bookstore (type 0) and index 1 is "mine" (type 1). This
        // matches createTabFragment, where position 0 gives BookLibraryFragment and 1 gives
        // MineFragment.
        bottomTabs = new ArrayList<>();
        BookStoreBottomTab item1 = new BookStoreBottomTab();

        item1.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        item1.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        item1.tabIconNormalDark = R.drawable.main_tab_icon_store_dark;
        item1.tabIconSelectedDark = R.drawable.main_tab_icon_store_dark_selected;

        item1.tabName = "书城";
        item1.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        item1.type = 0; //根据业务标识type，而不是样式
        bottomTabs.add(item1);
        BookStoreBottomTab item4 = new BookStoreBottomTab();
        item4.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        item4.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;

        item4.tabIconNormalDark = R.drawable.main_tab_icon_mine_dark;
        item4.tabIconSelectedDark = R.drawable.main_tab_icon_mine_p_new;

        item4.tabName = "我的";
        item4.type = 1; //根据业务标识type，而不是样式
        bottomTabs.add(item4);
        return bottomTabs;
    }

    public static BaseFragment createTabFragment(int position, boolean bubbleClickable) {
        BaseFragment fragment;

        if (position == bookshelfTab) {
            fragment = new BookLibraryFragment();
        } else if (position == bookstoreTab) {
            fragment = new MineFragment();
        } else {
            // Any other position falls back to MineFragment.
            fragment = new MineFragment();
        }

        // A dynamic fragment registered for the built class name takes precedence and receives
        // that fragment's arguments; otherwise the built fragment is returned.
        BaseFragment proxyFragment = DynamicFragmentFactory.createFragment(DynamicFragmentFactory.getFragmentUrl(fragment.getClass().getName()), fragment.getArguments());
        if (proxyFragment != null) {
            return proxyFragment;
        }
        return fragment;
    }

    /**
     * 先将旧的index映射成当前版本配置表中的index
     *
     * @param position 旧的index
     * @return 配置表中的index，找不到时返回原值
     */
    public static int mapTabIndex(int position) {
        // Two lookups: old index to tab name, then tab name to current index. If the name is empty
        // or the index is -1, the position is returned unchanged.
        String tabNameByOldIndex = NaviManager.INSTANCE.getNaviByOldIndex(position);
        if (!TextUtils.isEmpty(tabNameByOldIndex)) {
            int indexByTabName = NaviManager.INSTANCE.getIndexByTabName(tabNameByOldIndex);
            if (indexByTabName != -1) {
                position = indexByTabName;
            }
        }
        return position;
    }

    public static BaseFragment createDefaultTabFragment(int position) {
        return createTabFragment(position, false);
    }

    public static List<BarConfigBean> getGlobalBarList() {
        // Null when the global bar config is invalid, so callers must check for it.
        if (BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return BarConfigManager.INSTANCE.getGlobalBarList();
        }
        return null;
    }

    private static BaseFragment makeFragmentFromBarList(List<BarConfigBean> barList, int position, boolean bubbleClickable) {
        BarConfigBean find = null;
        // Uses the first bean whose index equals position; null is returned when none matches or
        // the title is unknown.
        for (BarConfigBean bean : barList) {
            if (bean.getIndex() == position) {
                find = bean;
                break;
            }
        }
        if (find == null) {
            LOG.E("MainTabConfig", "在配置中找不到position: " + position);
            return null;
        }
        BaseFragment fragment = null;
        switch (find.getTitle()) {
            case "bookshelf":
                fragment = new BKShelfContainerFragment();
                break;
            case "bookstore":
                fragment = new BookLibraryFragment();
                break;
            case "welfare":
                LOG.E("jump_welfare", "makeFragmentFromBarList : scrollTo ： " + bubbleClickable);
                // The welfare URL is the default URL plus the status-bar flag and the ad-module
                // parameters. When bubbleClickable is true, it also gets a scrollToViewTaskType
                // parameter.
                String url = URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1" + "&" + getWelfareParam() + (bubbleClickable ? "&scrollToViewTaskType=1006" : "");
                Bundle argument = buildWelfareBundle(url, "福利");
                argument.putString("event_parameter_page", "福利");//埋点页面上报
                argument.putBoolean("needHandleImmersive", false);
                argument.putBoolean("needHandleImmersive", false);
                argument.putBoolean("is_in_main_tab", true);

                // A dynamic fragment for the welfare URL is tried first, and WebFragment with the
                // same arguments is the fallback.
                fragment = DynamicFragmentFactory.createFragment(url, argument);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(argument);
                }
                break;
            case "mine":
                fragment = new MineFragment();
                break;
            case "shortplayer":
                fragment = new ShortPlayerContainerFragment();
                break;
            default:
                LOG.E("MainTabConfig", "未知的tab名称: " + find.getName());
                return null;
        }
        // A second lookup by class name, so a plugin fragment registered for the chosen class
        // replaces it.
        BaseFragment proxyFragment = DynamicFragmentFactory.createFragment(DynamicFragmentFactory.getFragmentUrl(fragment.getClass().getName()), fragment.getArguments());
        if (proxyFragment != null) {
            return proxyFragment;
        }
        return fragment;
    }

    private static Bundle buildWelfareBundle(String url, String channelName) {
        Bundle argument = new Bundle();
        argument.putBoolean("isShowTitle", false);
        argument.putBoolean("isShow", true);

        argument.putBoolean("isShowTitleBar", false);
        argument.putBoolean("isShowLeftBtn", false);
        argument.putBoolean("isAddPaddingTop", true);
        argument.putBoolean("isShowBackground", true);
        argument.putBoolean("hideRightIcon", true);
        argument.putBoolean("isHomePage", true);
        argument.putString("channelName", channelName);
        argument.putBoolean("loadDataOnVisible", true);

        // The "?" check runs on the raw url, while the suffix goes onto the result of
        // appendURLParam. Example: "a?b=1" gets "&pca=channel-visit" and "a" gets
        // "?pca=channel-visit".
        String str = URL.appendURLParam(url);
        if (url.contains("?")) {
            argument.putString("url", str + "&pca=channel-visit");
        } else {
            argument.putString("url", str + "?pca=channel-visit");
        }
        return argument;
    }
    //endregion
}
