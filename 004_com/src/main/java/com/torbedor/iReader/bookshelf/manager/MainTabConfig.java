/*
 * Builds the app's bottom tab list and turns a tab, a tab index or a server bar entry into the
 * fragment shown for it. Before returning, every path gives a plugin the chance to supply a
 * replacement fragment. It also keeps the welfare tab's hint state in static fields and shared
 * preferences. A tip map, keyed by priority key, is seeded with local tips on first use, updated
 * from an HTTP reply handled through PluginRely.runOnUiThread, and read back in a fixed priority
 * order. A separate path picks the welfare bubble text from mall red-dot settings, server bubble
 * data or the stored time the user last entered the welfare page.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.dj.muxiang.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginWebLauncher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.WelfareTabRedDotShowCountManager;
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

/**
 * 底部tab的配置管理：
 * 1.tab列表及对应fragment的创建
 * 2.福利tab提示语的展示和状态管理
 */
public class MainTabConfig {
    private static final String TAG = "MainTabConfig";
    /**
     * Set by getWelfareTipsText on each call that reaches the mall red-dot check: true when the
     * mall red-dot text is returned, false otherwise.
     */
    public static boolean isShowingMallTips = false;
    /**
     * Tab type constants, matched against BookStoreBottomTab.type and currentTabType; the legacy
     * fields further down hold the same values.
     */
    public static final int TAB_TYPE_SHORT_PLAY = 1;
    public static final int TAB_TYPE_WELFARE = 2;

    @Deprecated
    public static int LEGACY_TAB_TYPE_BOOKSHELF = 3;
    public static final int TAB_TYPE_BOOKSTORE = 0;
    public static final int TAB_TYPE_MINE = 4;
    public static final int TAB_TYPE_BOOKSHELF = 3;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; markWelfareTipsShown adds it to the
     * day-begin value of the current time.
     */
    public static int ONE_DAY_MILLIS = 24 * 3600 * 1000;

    /**
     * Holds one of the TIP_TYPE_* values chosen by getWelfareTipsText and read by
     * getTipTextForType; it starts at 0, which is TIP_TYPE_DEFAULT.
     */
    public static int welfareTipsType;
    public static final int TAB_COUNT_MAX = 5;
    /**
     * Stays -1 until a caller assigns a tab type. While it is -1, no is*Selected check is true and
     * getCurrentTabName returns null.
     */
    public static int currentTabType = -1;
    public static boolean isLoginRequired = false;

    /**
     * Welfare tab tips keyed by the KEY_* constants. putTip replaces any entry with the same key,
     * so each key holds at most one tip.
     */
    private static ArrayMap<String, TabTipBean> tipMap = new ArrayMap<>();
    public static final String KEY_RED_POINT = "key_red_point";
    public static final String KEY_SIGN = "key_sign";
    public static final String KEY_GET_CASH = "key_get_cash";
    public static final String KEY_PULL_LIVE = "key_pull_live";
    public static final String KEY_NEWVERSION_GIFT = "key_newversion_gift";
    /**
     * Read only by the old-style branch of markWelfareTipsShown; resetWelfareTips sets it back to
     * null.
     */
    private static String currentTipName = null;
    /**
     * getTipTextForType maps these to text: 1 new-user gift, 2 sign in, 3 open box, 5 earn money.
     * Types 0 and 4 yield an empty string.
     */
    private static final int TIP_TYPE_SIGN = 2, TIP_TYPE_EARN_MONEY = 5, TIP_TYPE_NEW_USER_GIFT = 1, TIP_TYPE_OPEN_BOX = 3, TIP_TYPE_DEFAULT = 0, TIP_TYPE_RESERVED_4 = 4;
    public static boolean isBookshelfRedDotShown = false, isWelfareTipsDismissed = false;
    public static boolean isWelfareBubbleShown = false;
    @Deprecated
    public static int LEGACY_TAB_INDEX_BOOKSHELF = 3;
    /**
     * Guards initTabTips so local tips are added only once. resetWelfareTips clears it, and so
     * does a successful server reply with an empty body.
     */
    private static boolean initialized = false;
    public static final int DEFAULT_TAB_INDEX = 0;
    public static final int TAB_INDEX_BOOKSTORE = 0;
    public static boolean isNewWelfareStyle = false;
    /**
     * True while a local return gift or new-version gift is in effect. The server reply handler
     * uses it to skip the sign and cash tips.
     */
    private static volatile boolean localTipShown = false;
    


    /**
     * 记录进入福利页的时间为当前时间
     */
    public static void recordWelfareEnterNow() {
        // getWelfareTipsText later compares this stored time with the current time to decide
        // whether the user already entered today.
        saveWelfareEnterTime(PluginRely.getServerTimeOrPhoneTime());
    }
    /**
     * 记录福利tab提示下一次可展示的时间，并移除已展示过的一次性提示
     * */
    public static void markWelfareTipsShown() {
        // The next allowed show time is the current day's begin value plus one day. For example,
        // if the day begins at T, the stored value is T + 86,400,000.
        long timeStamp = DATE.getDayBegin(Util.getServerTimeOrPhoneTime()) + MainTabConfig.ONE_DAY_MILLIS;
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + timeStamp);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", timeStamp);
        // In the new style, the tip actually displayed is taken from the map.
        // getHighestPriorityTip may first seed the local tips through initTabTips.
        if (ABTestUtil.isWelfareTabShowNewStyle()) {
            TabTipBean currentTip = getHighestPriorityTip();
            if (currentTip != null) {
                // Storing any positive value under this key stops initTabTips from adding the
                // new-version gift on later runs, because it adds the gift only when the stored
                // value is not above 0.
                if (currentTip.priorityKey.equals(KEY_NEWVERSION_GIFT)) {
                    LOG.D(TAG, "当前提示的是：" + "新版见面礼" + "--" +"只显示一次，记录时间：" +timeStamp);
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", timeStamp);
                }
                // Tips with showType 0 (local gifts) and 1 (server sign/cash) are removed once
                // shown. The red point, with showType 2, stays until updateRedPointTip(false).
                if (currentTip.showType == 0 || currentTip.showType == 1) {
                    removeTip(currentTip.priorityKey);
                }
            }
        }else {
            // The old style relies on currentTipName rather than the map to detect the one-time
            // new-version gift.
            if ("新版见面礼".equals(currentTipName)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前提示的是：" + currentTipName + "--" +"只显示一次，记录时间：" +timeStamp);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", timeStamp);
            }
        }
    }
    

    /**
     * Clears the name, the next-show time and the init guard, so the next initTabTips re-adds the
     * local tips; entries already in tipMap are kept.
     */
    public static void resetWelfareTips() {
        currentTipName = null;
        // 重置展示时间
        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0);
        initialized = false;
    }

    /**
     * getWelfareTipsText reads this value back through getBoxCountDownEndTime. Debug builds also
     * log the caller's stack trace.
     */
    public static void setBoxCountDownEndTime(long timestamp) {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "updateBoxCountDownEndTime: "
                    + DATE.getDateYMDHMS(timestamp) + "\n" + Log.getStackTraceString(new Throwable()));
        }
        SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", timestamp);
    }
    
    /**
     * Stores the enter time under the key that getWelfareEnterTime reads, which defaults to -1
     * when nothing is stored.
     */
    private static void saveWelfareEnterTime(long time) {
        LOG.D(TAG, "进入福利页时间：" + DATE.getDateYMDHMS(time));
        SPHelper.getInstance().setLong("sp_key_enter_welfare_timestamp", time);
    }

    
    /**
     * 未记录过进入福利页时间时，将其修正为今天开始前的一刻
     */
    public static void initWelfareEnterTime() {
        // A missing value reads as -1, so the check covers both "never stored" and 0.
        long enterWelfarePageTimeStamp = getWelfareEnterTime();
        if (enterWelfarePageTimeStamp <= 0) {
            // Stores one millisecond before today's begin value, which falls on the previous day.
            // getWelfareTipsText then sees "not the same day" and picks the sign-in tip rather
            // than the new-user gift.
            LOG.E(TAG, "版本变更，修正进入福利页时间：" + DATE.getDateYMDHMS(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1));
            saveWelfareEnterTime((DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1));
        }
    }
    
    /**
     * An empty or null key is ignored. The bean must be non-null, because the log line calls
     * bean.toString() before the put.
     */
    public static void putTip(String key, TabTipBean bean) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LOG.D(TAG, "updateOrAddTip: " + bean.toString());
        tipMap.put(key, bean);
    }

    /**
     * An empty key is ignored, and removing a key that is absent changes nothing.
     */
    public static void removeTip(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        tipMap.remove(key);
    }

    /**
     * 按tab类型创建对应的fragment，插件中有对应实现时优先使用插件的fragment
     * @param currentTab
     * @param openActFlag
     * @return
     */
    public static BaseFragment createTabFragment(
        BookStoreBottomTab currentTab, boolean openActFlag) {
        // A null tab and any unknown type both fall back to MineFragment, so the switch always
        // leaves a non-null fragment.
        BaseFragment fragment;
        if (currentTab == null) {
            fragment = new MineFragment();
        } else {
            switch (currentTab.type) {
                case MainTabConfig.TAB_TYPE_BOOKSTORE:
                    fragment = new BookLibraryFragment();
                    break;
                case MainTabConfig.TAB_TYPE_SHORT_PLAY:
                	fragment = new ShortPlayerContainerFragment();
                    break;
                case MainTabConfig.TAB_TYPE_WELFARE:
                    LOG.E(
                        "jump_welfare","makeFragment : scrollTo ： "+openActFlag
                    );
                    // Built from the default welfare URL, the in-main-tab and status-bar flags,
                    // and the proxy's welfare parameter. When openActFlag is true,
                    // "&scrollToViewTaskType=1006" is appended as well.
                    String urlString = URL.URL_WELFARE_DEFAULT+"&is_in_main_tab=1&showContentInStatusBar=1&"+getWelfareParam()+(
                        openActFlag?"&scrollToViewTaskType=1006":"");
                    // The bundle's "url" entry gets the common URL parameters and the pca
                    // parameter added. The plugin lookup below receives the plain urlString
                    // together with this bundle.
                    Bundle bundle = buildWelfareBundle(
                        urlString
                        , "福利"
                    );
                    bundle.putString("event_parameter_page", "福利");
                    bundle.putBoolean("needHandleImmersive", false);
                    bundle.putBoolean("needHandleImmersive", false);
                    bundle.putBoolean("is_in_main_tab",true);
                    // A plugin page registered for the welfare URL takes precedence; WebFragment
                    // is used only when the plugin returns null.
                    fragment = PluginWebLauncher.createPluginFragment(urlString, bundle);
                    if (fragment == null) {
                        fragment = WebFragment.newInstance(bundle);
                    }
                    break;
                case MainTabConfig.TAB_TYPE_MINE:
                    fragment = new MineFragment();
                    break;
                case MainTabConfig.TAB_TYPE_BOOKSHELF:
                    fragment = new BKShelfContainerFragment();
                    break;
                default:
                    fragment = new MineFragment();
                    break;
            }
        }
        // Every chosen fragment's class name is converted to a plugin tag, so a plugin can replace
        // any built-in tab fragment; the plugin receives the same arguments.
        BaseFragment extFragment = PluginWebLauncher.createPluginFragment(PluginWebLauncher.toPluginTag(fragment.getClass().getName()),fragment.getArguments());
        if (extFragment != null) {
            return extFragment;
        }
        return fragment;
    }
    /**
     * One welfare tab hint. priorityKey decides its rank in getHighestPriorityTip, and showType
     * decides whether markWelfareTipsShown removes it.
     */
    public static class TabTipBean {
        /** 提示文案 */
        public String name;
        /** 提示在tipMap中的key */
        public String priorityKey;
        /** 展示类型，0和1的提示在展示后被移除 */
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
     * Each run creates a new HttpChannel and registers a listener that reacts only to event 5 with
     * a non-null payload. That payload arrives in the parameter named errorCode and is cast to the
     * response string. All map changes happen inside the posted runnable. Any exception, including
     * a parse failure or a failed cast, is swallowed, and changes made before the failure are
     * kept.
     */
    static Runnable tabTipsRequest = new Runnable() {

        @Override
        public void run() {
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener((channel, event, errorCode) -> {
                // 事件5且带有返回数据时解析结果
                if (event == 5 && errorCode != null) {
                    PluginRely.runOnUiThread(() -> {
                        try {
                            JSONObject result = new JSONObject((String) errorCode);
                            LOG.D(TAG, "请求服务端tab提示语结果：" + result);
                            // A non-zero code leaves everything untouched, including the red
                            // point.
                            if (result.optInt("code") != 0) {
                                return;
                            }

                            JSONObject body = result.optJSONObject("body");
                            // A successful reply with an empty body drops every tip, local ones
                            // included. initialized is cleared so that ensureTabTips adds the local
                            // tips back.
                            if (body == null || body.length() <= 0) {
                                tipMap.clear();
                                initialized = false;
                                MainTabConfig.ensureTabTips();
                                return;
                            }
                            // Seeds the local tips first, so the containsKey checks below see
                            // them.
                            MainTabConfig.ensureTabTips();
                            
                            // localTipShown follows whether a return gift or new-version gift is
                            // still in the map. While one is, server sign and cash tips are skipped.
                            localTipShown = tipMap.containsKey(KEY_PULL_LIVE) || tipMap.containsKey(KEY_NEWVERSION_GIFT);
                            if (!localTipShown) {
                                // optInt returns 0 for a missing field, so a body without "status"
                                // adds no tip.
                                int status = body.optInt("status");
                                int rewardType = body.optInt("reward_type");

                                //先清除旧的数据
                                MainTabConfig.removeTip(MainTabConfig.KEY_SIGN);
                                MainTabConfig.removeTip(MainTabConfig.KEY_GET_CASH);
                                // Example: status 2 with reward_type 1 adds the "领现金" tip under
                                // KEY_GET_CASH; status 2 with any other reward_type adds "签到"
                                // under KEY_SIGN. Both get showType 1.
                                if (status == 2) {
                                    TabTipBean tabTipBean = new TabTipBean();
                                    if (rewardType == 1) {
                                        tabTipBean.name = "领现金";
                                        tabTipBean.priorityKey = MainTabConfig.KEY_GET_CASH;
                                    } else {
                                        tabTipBean.name = "签到";
                                        tabTipBean.priorityKey = MainTabConfig.KEY_SIGN;
                                    }
                                    tabTipBean.showType = 1;
                                    MainTabConfig.putTip(tabTipBean.priorityKey, tabTipBean);
                                }

                            }else {
                                LOG.D(TAG, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                            }
                            // 服务端是否显示红点
                            MainTabConfig.updateRedPointTip(body.optBoolean("isShowRedDot"));

                        } catch (Exception e) {
                            // 默认不显示提示
                        }
                    });
                }
            });
            String url = URL.URL_GET_TAB_TIPS_INFO;
            LOG.I(TAG, "请求tab提示：" + URL.appendURLParam(url));
            // URL.appendURLParam adds the common parameters to the tips endpoint before the
            // request is issued.
            httpChannel.getUrlString(URL.appendURLParam(url));

        }
    };

    /**
     * Package-level entry that the reply handler uses to run initTabTips.
     */
    static void ensureTabTips() {
        initTabTips();
    }
    
    /**
     * When the tab list is available, the request runnable is run directly on the caller's thread
     * rather than posted; only the reply handling goes through runOnUiThread.
     */
    public static void refreshTabTips() {
        if (getBottomTabs() == null || getBottomTabs().isEmpty()) {
            pendingTabTipsRequest = true;
        }else {
            tabTipsRequest.run();
        }
    }

    /**
     * Adds the return gift while the stored task deadline is later than now; the deadline defaults
     * to 0, which never passes. Adds the new-version gift until a positive once-only timestamp is
     * stored. If either local tip was added, the cash and sign tips are removed. localTipShown is
     * reset first, so it reflects only this run.
     */
    private static void initTabTips() {
        if (initialized) {
            return;
        }
        initialized = true;
        localTipShown = false;
        long endTime = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0);
        if (endTime > PluginRely.getServerTimeOrPhoneTime()) {
            // 拉活任务仍在有效期内，显示回归礼
            {
                TabTipBean tabTipBean = new TabTipBean();
                tabTipBean.priorityKey = KEY_PULL_LIVE;
                tabTipBean.name = "回归礼";
                tabTipBean.showType = 0;
                MainTabConfig.putTip(tabTipBean.priorityKey, tabTipBean);
                localTipShown = true;
                LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(endTime) + "添加 提示语： 回归礼");
            }
        }


        // 新版见面礼只显示一次
        boolean isNewUserGiftShown = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0) > 0;
        if (!isNewUserGiftShown) {
            // 新版见面礼
            {
                TabTipBean tabTipBean = new TabTipBean();
                tabTipBean.priorityKey = KEY_NEWVERSION_GIFT;
                tabTipBean.name = "新版见面礼";
                tabTipBean.showType = 0;
                localTipShown = true;
                MainTabConfig.putTip(tabTipBean.priorityKey, tabTipBean);
            }

        }
        if (localTipShown) {
            // 本地显示了新版见面礼或者回归礼，不需要领现金和签到
            MainTabConfig.removeTip(MainTabConfig.KEY_GET_CASH);
            MainTabConfig.removeTip(MainTabConfig.KEY_SIGN);
        }
    }
    
    /**
     * 获取优先级最高的tab提示
     */
    public static TabTipBean getHighestPriorityTip() {
        // Local tips are added first, and an empty map returns null. Order is return gift,
        // new-version gift, cash, sign, then red point.
        initTabTips();
        // Reached after initTabTips, so an empty map here means no local tip applies and the
        // server has added nothing.
        if (Util.isEmpty(tipMap)) {
            return null;
        }
        TabTipBean tabTipBean;
        tabTipBean = tipMap.get(KEY_PULL_LIVE);
        if (tabTipBean != null) {
            return tabTipBean;
        }
        tabTipBean = tipMap.get(KEY_NEWVERSION_GIFT);
        if (tabTipBean != null) {
            return tabTipBean;
        }
        tabTipBean = tipMap.get(KEY_GET_CASH);
        if (tabTipBean != null) {
            return tabTipBean;
        }
        tabTipBean = tipMap.get(KEY_SIGN);
        if (tabTipBean != null) {
            return tabTipBean;
        }
        // The red point tip is created with no name. Callers that show its text get null, while
        // its showType of 2 keeps it through markWelfareTipsShown.
        tabTipBean = tipMap.get(KEY_RED_POINT);
        if (tabTipBean != null) {
            return tabTipBean;
        }
        return null;
    }
    
    /**
     * true adds or replaces the red point tip; false removes it. No other tip is affected.
     */
    public static void updateRedPointTip(boolean isShowRedDot) {
        if (isShowRedDot) {
            TabTipBean tabTipBean = new TabTipBean();
            tabTipBean.priorityKey = KEY_RED_POINT;
            tabTipBean.showType = 2;
            MainTabConfig.putTip(tabTipBean.priorityKey, tabTipBean);
        } else {
            MainTabConfig.removeTip(MainTabConfig.KEY_RED_POINT);
        }
    }
    /**
     * Opens the tab without the welfare scroll-to-task flag.
     */
    public static BaseFragment createTabFragmentByIndex(int currentTabIndex) {
        return createTabFragmentAt(currentTabIndex, false);
    }

    public static BaseFragment createTabFragmentAt(int currentTabIndex, boolean openActFlag) {
        // Reads bottomTabs directly, so getBottomTabs must already have run, or a null list is
        // dereferenced here. A negative or too-large index falls back to MineFragment.
        if (currentTabIndex >= 0 && currentTabIndex < bottomTabs.size()) {
            return createTabFragment(bottomTabs.get(currentTabIndex), openActFlag);
        }
        return createTabFragment(null);
    }

    public static BaseFragment createTabFragment(BookStoreBottomTab currentTab){
        return createTabFragment(currentTab, false);
    }

    /**
     * Uses the first bar entry whose index matches. It returns null when no entry matches or when
     * the title is unknown, and a null title would throw in the String switch.
     */
    private static BaseFragment createFragmentFromBarList(List<BarConfigBean> barList, int currentTabIndex, boolean openActFlag){
        BarConfigBean bean = null;
        for (BarConfigBean barConfigBean : barList) {
            if (barConfigBean.getIndex() == currentTabIndex) {
                bean = barConfigBean;
                break;
            }
        }
        if (bean == null) {
            LOG.E(TAG, "在配置中找不到position: " + currentTabIndex);
            return null;
        }
        BaseFragment fragment;
        switch (bean.getTitle()) {
            case "bookstore":
                fragment = new BookLibraryFragment();
                break;
            case "bookshelf":
                fragment = new BKShelfContainerFragment();
                break;
            case "shortplayer":
                fragment = new ShortPlayerContainerFragment();
                break;
            case "welfare":
                LOG.E(
                    "jump_welfare","makeFragmentFromBarList : scrollTo ： "+openActFlag
                );String urlString = URL.URL_WELFARE_DEFAULT+"&showContentInStatusBar=1&"+getWelfareParam()+(
                    openActFlag?"&scrollToViewTaskType=1006":"");
                Bundle bundle = buildWelfareBundle(
                    urlString
                    , "福利"
                );
                bundle.putString("event_parameter_page", "福利");
                bundle.putBoolean("needHandleImmersive", false);
                bundle.putBoolean("needHandleImmersive", false);
                bundle.putBoolean("is_in_main_tab", true);
                fragment = PluginWebLauncher.createPluginFragment(urlString, bundle);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(bundle);
                }
                break;
            case "mine":
                fragment = new MineFragment();
                break;
            default:
                LOG.E(TAG, "未知的tab名称: " + bean.getName());
                return null;
        }
        // Same plugin replacement step as in createTabFragment: the fragment's class name,
        // converted to a plugin tag, lets a plugin return its own fragment with the same
        // arguments.
        BaseFragment extFragment = PluginWebLauncher.createPluginFragment(PluginWebLauncher.toPluginTag(fragment.getClass().getName()),fragment.getArguments());
        if (extFragment != null) {
            return extFragment;
        }
        return fragment;

    }

    /**
     * 将旧的tab index转换为当前导航配置中的index，找不到时返回原值
     */
    public static int convertOldTabIndex(int oldTabIndex) {
        // Example: if old index 2 maps to a tab name that the current navigation places at index
        // 1, the result is 1. An empty name or an index of -1 returns the old index unchanged.
        String tabName = NaviManager.INSTANCE.getNaviByOldIndex(oldTabIndex);
        if (!TextUtils.isEmpty(tabName)) {
            int index = NaviManager.INSTANCE.getIndexByTabName(tabName);
            if (index != -1) {
                return index;
            }
        }
        return oldTabIndex;
    }

    /**
     * Not referenced by the tip logic in this class, which assigns only the TIP_TYPE_* values 0 to
     * 5.
     */
    public static final int TIP_TYPE_NONE = -1;

    @Deprecated
    public static final int LEGACY_TAB_TYPE_WELFARE = 2;
    @Deprecated
    public static final int LEGACY_TAB_TYPE_MINE = 4;
    @Deprecated
    public static int LEGACY_TAB_TYPE_SHORT_PLAY = 1;
    @Deprecated
    public static final int LEGACY_TAB_TYPE_BOOKSTORE = 0;
    /**
     * The legacy bookstore value is 0, the same as TAB_TYPE_BOOKSTORE, so this check,
     * isDefaultTabSelected and isBookStoreTabSelected give the same answer.
     */
    public static boolean isFirstTabSelected(){
        return currentTabType == LEGACY_TAB_TYPE_BOOKSTORE;
    }
    public static boolean isDefaultTabSelected() {
        return currentTabType == LEGACY_TAB_TYPE_BOOKSTORE;
    }
    public static boolean isShortPlayTabSelected() {
        return currentTabType == TAB_TYPE_SHORT_PLAY;
    }
    /**
     * LEGACY_TAB_TYPE_BOOKSHELF is a non-final 3; while it keeps that value, this matches
     * isBookshelfTabSelected.
     */
    public static boolean isLegacyBookshelfTabSelected() {
        return currentTabType == LEGACY_TAB_TYPE_BOOKSHELF;
    }
    /**
     * The legacy mine value is 4, the same as TAB_TYPE_MINE.
     */
    public static boolean isMineTabSelected() {
        return currentTabType == LEGACY_TAB_TYPE_MINE;
    }
    public static boolean isBookshelfTabSelected() {
        return currentTabType == TAB_TYPE_BOOKSHELF;
    }
    public static boolean isBookStoreTabSelected() {
        return currentTabType == TAB_TYPE_BOOKSTORE;
    }
    
    public static boolean isWelfareTabSelected() {
        return currentTabType == TAB_TYPE_WELFARE;
    }

    /**
     * Built once by getBottomTabs and then reused for the life of the process; nothing in this
     * class rebuilds it.
     */
    private static List<BookStoreBottomTab> bottomTabs;
    private static boolean pendingTabTipsRequest = false;
    /**
     * The first call also fixes isNewWelfareStyle and the tab order: bookstore, short play if
     * allowed, welfare, bookshelf, mine.
     */
    public static List<BookStoreBottomTab> getBottomTabs() {
        if (bottomTabs != null) {
            return bottomTabs;
        }
        // Recorded only when the list is first built; later changes to the AB test result are not
        // picked up here.
        isNewWelfareStyle = ABTestUtil.isWelfareTabShowNewStyle();
        bottomTabs = new ArrayList<>();
        //书城
        BookStoreBottomTab bookStoreTab = new BookStoreBottomTab();
        bookStoreTab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        bookStoreTab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        bookStoreTab.tabIconNormalDark = R.drawable.main_tab_icon_store_dark;
        bookStoreTab.tabIconSelectedDark =
            R.drawable.main_tab_icon_store_dark_selected;
        bookStoreTab.tabName = "书城";
        bookStoreTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        bookStoreTab.type = MainTabConfig.TAB_TYPE_BOOKSTORE;
        bottomTabs.add(bookStoreTab);
        //短剧
        if(PluginRely.isHWChannel()){
            if(PluginRely
                .isPrivilegeSwitchOpened()){
                BookStoreBottomTab shortPlayTab = new BookStoreBottomTab();
                shortPlayTab.tabIconNormal = R.drawable.main_tab_icon_short_play_light;
                shortPlayTab.tabIconSelected = R.drawable.main_tab_icon_short_play_light_select;
                shortPlayTab.tabIconNormalDark = R.drawable.main_tab_icon_shortplay_dark;
                shortPlayTab.tabIconSelectedDark =
                    R.drawable.main_tab_icon_shortplay_dark_selected;
                shortPlayTab.tabName = "短剧";
                shortPlayTab.type = MainTabConfig.TAB_TYPE_SHORT_PLAY;
                bottomTabs.add(shortPlayTab);
            }
        }
        else{
            BookStoreBottomTab shortPlayTab = new BookStoreBottomTab();
            shortPlayTab.tabIconNormal = R.drawable.main_tab_icon_short_play_light;
            shortPlayTab.tabIconSelected = R.drawable.main_tab_icon_short_play_light_select;
            shortPlayTab.tabIconNormalDark = R.drawable.main_tab_icon_shortplay_dark;
            shortPlayTab.tabIconSelectedDark =
                R.drawable.main_tab_icon_shortplay_dark_selected;
            shortPlayTab.tabName = "短剧";
            shortPlayTab.type = MainTabConfig.TAB_TYPE_SHORT_PLAY;
            bottomTabs.add(shortPlayTab);
        }
        //福利
        BookStoreBottomTab welfareTab = new BookStoreBottomTab();
        welfareTab.tabIconNormal = R.drawable.main_tab_icon_welfare_n_ic;
        welfareTab.tabIconSelected = R.drawable.main_tab_icon_welfare_p_ic;
        welfareTab.tabIconNormalDark = R.drawable.main_tab_icon_welfare_dark;
        welfareTab.tabIconSelectedDark =
            R.drawable.main_tab_icon_welfare_p_ic;
        welfareTab.tabName = "福利";
        welfareTab.type = MainTabConfig.TAB_TYPE_WELFARE;
        bottomTabs.add(welfareTab);
        //书架
        BookStoreBottomTab bookShelfTab = new BookStoreBottomTab();
        bookShelfTab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        bookShelfTab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        bookShelfTab.tabIconNormalDark = R.drawable.main_tab_icon_shelf_dark;
        bookShelfTab.tabIconSelectedDark =
            R.drawable.main_tab_icon_shelf_p_new;
        bookShelfTab.tabName = "书架";
        bookShelfTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        bookShelfTab.type = MainTabConfig.TAB_TYPE_BOOKSHELF;
        bottomTabs.add(bookShelfTab);
        //我的
        BookStoreBottomTab mineTab = new BookStoreBottomTab();
        mineTab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mineTab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabIconNormalDark = R.drawable.main_tab_icon_mine_dark;
        mineTab.tabIconSelectedDark = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabName = "我的";
        mineTab.type = MainTabConfig.TAB_TYPE_MINE;
        bottomTabs.add(mineTab);
        return bottomTabs;
    }
    
    /**
     * 获取福利tab的提示文案
     */
    public static String getWelfareTipsText(WelfareTabBubbleBean bean, boolean isWelfareConfiguredAtPositionIgnore) {

        if (isWelfareConfiguredAtPositionIgnore) {
            LOG.W("WelfareTabBubbleFetcher", "config 未配置， 无法获取tips文案");
            return "";
        }
        long lastEnterTime = MainTabConfig.getWelfareEnterTime();
        LOG.I("WelfareTabBubbleFetcher", "上次进入福利页时间: " + DATE.getDateYMDHM(lastEnterTime) + "---当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "getWelfareTips 服务端数据:" + (bean == null ? "null" : bean.toString()));
        }
        // shouldShowWelfareRedDot also pushes the server's show count into
        // WelfareTabRedDotShowCountManager, so calling this method updates that count as a side
        // effect.
        if (shouldShowWelfareRedDot() && !TextUtils.isEmpty(getMallRedDotText())) {
            isShowingMallTips = true;
            return getMallRedDotText();
        }
        isShowingMallTips = false;
        
        if (bean != null && bean.isValid()) {
            return bean.desc;
        } else {
            // Only a missing value (-1) or 0 reaches this branch; after initWelfareEnterTime has
            // run, the stored value is positive.
            if (lastEnterTime <= 0) { // 初次进入
                LOG.D("WelfareTabBubbleFetcher", "命中 从未进入过福利页");
                welfareTipsType = TIP_TYPE_NEW_USER_GIFT;
            } else if (!DATE.isSameDayOfMillis(lastEnterTime, PluginRely.getServerTimeOrPhoneTime())) {
                LOG.D("WelfareTabBubbleFetcher", "命中 今日未进入福利页");
                if (welfareTipsType != TIP_TYPE_SIGN) {
                    // 次日（未签到弹出立即签到）
                    welfareTipsType = TIP_TYPE_SIGN;
                }
            } else {
                // 如果是同一天，判断是否是开宝箱阶段
                String userName = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
                long boxCountDownEndTime = getBoxCountDownEndTime();
                if (PluginRely.isDebuggable()) {
                    LOG.D("WelfareTabBubbleFetcher", "开宝箱条件 user:" + userName + ", 宝箱结束时间:" + boxCountDownEndTime + ", 当前时间：" + PluginRely.getServerTimeOrPhoneTime());
                }
                // Example: a countdown that was never saved reads -1, which fails the ">= 0" test,
                // so the result is the default type.
                if (boxCountDownEndTime >= 0 && boxCountDownEndTime <= PluginRely.getServerTimeOrPhoneTime() && userName.equals(Account.getInstance().getUserName())) {
                    LOG.D("WelfareTabBubbleFetcher", "命中 开宝箱");
                    welfareTipsType = TIP_TYPE_OPEN_BOX;
                } else {
                    welfareTipsType = TIP_TYPE_DEFAULT;
                }
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("WelfareTabBubbleFetcher", "mWelfareTipsType:" + welfareTipsType + ", 是否登录：" + PluginRely.isLoginSuccess());
            }
            // Only the default type is replaced. A logged-out user gets "赚钱", while a logged-in
            // default maps to an empty string.
            if (welfareTipsType == TIP_TYPE_DEFAULT && !PluginRely.isLoginSuccess()) {
                LOG.D("WelfareTabBubbleFetcher", "命中 默认 赚钱");
                welfareTipsType = TIP_TYPE_EARN_MONEY;
            }

            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, TextUtils.isEmpty(getTipTextForType()) ? "目前提示语为空！空！空！" : getTipTextForType());
            }
            LOG.D("WelfareTabBubbleFetcher", !TextUtils.isEmpty(getTipTextForType()) ? getTipTextForType() : "目前提示语为空！空！空！");
            return getTipTextForType();
        }
        
    }

    /**
     * Types 0 and 4 and any other value give "", so callers can get an empty bubble text.
     */
    private static String getTipTextForType() {
        if (welfareTipsType == TIP_TYPE_NEW_USER_GIFT) {
            return "新人大礼包";
        } else if (welfareTipsType == TIP_TYPE_SIGN) {
            return "立即签到";
        } else if (welfareTipsType == TIP_TYPE_OPEN_BOX) {
            return "开宝箱";
        }else if (welfareTipsType == TIP_TYPE_EARN_MONEY) {
            return "赚钱";
        }else {
            return "";
        }
    }

    /**
     * 获取展示标志是否开启
     * @return true 红点展示  false 红点不展示
     */
    public static boolean shouldShowWelfareRedDot() {
        // Returns false without touching the show-count manager when no strategy bundle is
        // available.
        Bundle result = AdUtil.getMallRedDotTractic();
        if (result == null){
            return false;
        } else {
            boolean isShow = result.getBoolean("param_show_welfare_tab_red_dot",false);
            // A missing count is passed on as -1. The dot shows only when the flag is true and
            // both of the manager's checks pass.
            int showCount = result.getInt("param_show_welfare_tab_red_dot_count",-1);
            WelfareTabRedDotShowCountManager.INSTANCE.setShowCount(showCount);
            boolean showCountPass = WelfareTabRedDotShowCountManager.INSTANCE.isCanShowRedDot();
            boolean redShowCountPass = WelfareTabRedDotShowCountManager.INSTANCE.isCanShowMallRedDot();
            LOG.D(
                "OnlineCoverView",
                "MainTabConfig"
                + " getIsHasMallTips -> isShow "+isShow+" showCount = "+showCount+" 福利tab展示次数是否满足 = "+showCountPass+
                " 福利商城是否展示红点 = "+redShowCountPass);

            return isShow && showCountPass && redShowCountPass;
        }
    }

    /**
     * Returns "" when there is no strategy bundle or no text in it; it never returns null.
     */
    public static String getMallRedDotText() {
        Bundle result = AdUtil.getMallRedDotTractic();
        if (result == null){
            return "";
        } else {
            String showText = result.getString("mall_show_red_text", "");
            if(!TextUtils.isEmpty(showText)) {
                LOG.D("OnlineCoverView", "MainTabConfig" + " getMallRedDotText = " + showText);
                return showText;
            }
            return "";
        }
    }
    private static Bundle buildWelfareBundle(String defaultUrl, String channelName) {
        Bundle boundle = new Bundle();
        boundle.putBoolean("isShowTitle", false);
        boundle.putBoolean("isShow", true);
        boundle.putBoolean("isShowTitleBar", false);
        boundle.putBoolean("isShowLeftBtn", false);
        boundle.putBoolean("isAddPaddingTop", true);
        boundle.putBoolean("isShowBackground", true);
        boundle.putBoolean("hideRightIcon", true);
        boundle.putBoolean("isHomePage", true);
        boundle.putString("channelName", channelName);
        boundle.putBoolean("loadDataOnVisible", true);
        String url;
        // The "?" test is made on the URL as passed in, and the separator for the pca parameter is
        // chosen from it. A URL that already has a query string gets "&pca=channel-visit"; one
        // without gets "?pca=channel-visit".
        if (defaultUrl.contains("?")) {
            url = URL.appendURLParam(defaultUrl) + "&pca=channel-visit";
        } else {
            url = URL.appendURLParam(defaultUrl) + "?pca=channel-visit";
        }

        boundle.putString("url", url);

        return boundle;
    }

    public static List<BarConfigBean> getBarConfigList() {
        // Returns null, not an empty list, while the global bar configuration is not valid.
        if (BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return BarConfigManager.INSTANCE.getGlobalBarList();
        }
        return null;
    }

    /**
     * Returns "" when no proxy, no result or no parameter in it is available.
     */
    public static String getWelfareParam() {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            final Bundle bundle = new Bundle();
            // The command string selects the proxy operation; the welfare parameter is read back
            // from the returned bundle under PARAMS_WELFARE_PARAM.
            bundle.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");

            Bundle result = proxy.transact(bundle, null);
            if (result != null) {
                return result.getString("PARAMS_WELFARE_PARAM", "");
            }
        }
        return "";
    }

    public static String getCurrentTabName() {
        // Builds the tab list if needed and returns the name of the first tab whose type matches.
        // It returns null when currentTabType is -1 or names a tab absent from the list, such as
        // short play when it was left out.
        for (BookStoreBottomTab tab : getBottomTabs()) {
            if (tab.type == currentTabType) {
                return tab.tabName;
            }
        }
        return null;
    }

    public static long getBoxCountDownEndTime() {
        // Defaults to -1 when never set, which getWelfareTipsText treats as no box countdown.
        return SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", -1);
    }

    public static long getWelfareEnterTime() {
        // Defaults to -1 when never set; getWelfareTipsText and initWelfareEnterTime both treat a
        // value of 0 or less as "never entered".
        return SPHelper.getInstance().getLong("sp_key_enter_welfare_timestamp", -1);
    }
    public static class BookStoreBottomTab implements Serializable {
        /**
         * Icon fields hold drawable resource ids set by getBottomTabs; rawResNormal,
         * rawResSelected, tabConfigType and tabIndex are not assigned there.
         */
        public int tabIconNormal;
        public int tabIconSelected;
        public int rawResNormal;
        public int rawResSelected;
        public int tabIconNormalDark;
        public int tabIconSelectedDark;
        public String tabName;
        public String tabUrl;
        public String tabConfigType;
        public int tabIndex;
        //0-书城；1-短剧；2-福利；3-书架；4-我的
        public int type;
    }
}
