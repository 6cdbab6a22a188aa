/*
 * Keeps the main screen's bottom-tab state in static fields: a five-tab list built once on first
 * use, the selected position, and a map of tab tips keyed by priority key. Tips come from two
 * places: initDefaultTips adds return-gift and new-version bubbles based on stored preferences,
 * and the tabTipsFetcher response adds a cash or sign-in tip and a red dot. getHighestPriorityTip
 * reads the map in a fixed key order, and updateWelfareTipsTime removes a tip once it has been
 * shown. Fragments for a tab are built from a type code or from a bar config list, and each one is
 * first offered to DynamicPageLauncher for a replacement. Welfare bubble copy is chosen from the
 * stored enter time, the box countdown and the login state.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.dj.qinxian.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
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

    public static final String KEY_SIGN = "key_sign";
    private static final String TAG = "MainTabConfig";

    /**
     * Shares the value 4 with TAB_TYPE_MINE_OLD and TAB_TYPE_MINE_ALT, so a type code of 4 on its
     * own cannot tell these tabs apart.
     */
    private static final int TAB_TYPE_WELFARE_ALT = 4;
    @Deprecated
    public static final int TAB_TYPE_MINE_OLD = 4;
    private static final int TAB_TYPE_MINE = 5;
    private static final int TAB_TYPE_SHELF_ALT = 3;
    /**
     * Tip show types. Bubble (0) and red (1) tips are removed by updateWelfareTipsTime once shown,
     * while the dot (2) stays until setRedPointTip(false) or an empty server body clears it.
     */
    private static final int TAB_TIP_TYPE_RED = 1;
    @Deprecated
    public static final int TAB_TYPE_NONE = 0;
    public static final int TAB_TYPE_BOOKSHELF = 0;
    private static final int TAB_TIP_TYPE_BUBBLE = 0;
    private static final int TAB_TIP_TYPE_DOT = 2;

    /**
     * Values for welfareTipsType. getWelfareTipsText maps 1, 2, 3 and 5 to copy, and
     * TAB_TIPS_TYPE_TIMER_DOUBLE (0) yields an empty string.
     */
    public static final int TAB_TIPS_TYPE_TIMER_DOUBLE = 0;
    public static final int TAB_TIPS_TYPE_NEWUSR = 1;
    public static final int TAB_TIPS_TYPE_SIGN_IN = 2;
    public static final int TAB_TIPS_TYPE_TREASURE_BOX = 3;
    public static final int TAB_TIPS_TYPE_EARN_MONEY = 5;

   
    public static final String KEY_PULL_LIVE = "key_pull_live";
    /**
     * Holds at most one tip per priority key, because putTip overwrites any existing entry under
     * the same key.
     */
    private static ArrayMap<String, TabTipBean> tipMap = new ArrayMap<>();

    public static final String KEY_GET_CASH = "key_get_cash";
    public static final String KEY_NEWVERSION_GIFT = "key_newversion_gift";
    public static final String KEY_RED_POINT = "key_red_point";
    /**
     * Written by getWelfareTipsCopy and read by getWelfareTipsText, so the text always reflects
     * the last copy decision. Its starting value is 0, which is TAB_TIPS_TYPE_TIMER_DOUBLE.
     */
    public static int welfareTipsType;
    @Deprecated
    public static final int TAB_TYPE_WELFARE_OLD = 2;
    @Deprecated
    public static int defaultTipsType = 1;
    /**
     * isDefaultTab compares currentTabIndex with this field, so with its starting value of 3 the
     * shelf position counts as the default tab.
     */
    @Deprecated
    public static int legacyTipsTypeA = 3;
    @Deprecated
    public static int legacyTipsTypeB = 3;
    
    /**
     * Null until getBottomTabs first runs, and assigned nowhere else, so the list and its order
     * are fixed for the rest of the process.
     */
    private static List<BookStoreBottomTab> bottomTabs;
    /**
     * Position in bottomTabs: 0 store, 1 short play, 2 welfare, 3 shelf, 4 mine. The value -1
     * means no tab has been selected yet.
     */
    public static int currentTabIndex = -1;
    public static final int TAB_TYPE_MINE_ALT = 4;
    /**
     * Set by requestTabTips when the tab list is empty, to record a tip request that could not run
     * at that moment.
     */
    private static boolean needRefreshTabs;
    /**
     * Guards initDefaultTips so the defaults are added once. resetWelfareTips and an empty server
     * body clear it, and the next read then adds the defaults again.
     */
    private static boolean tipsInitialized;
    public static boolean defaultTabFlag = false;
    public static final int TAB_INDEX_NONE = -1;


    public static boolean isDefaultTab() {
        return currentTabIndex == legacyTipsTypeA;
    }

    public static boolean isShortPlayTab() {
        return currentTabIndex == 1;
    }

    
    /**
     * True while a return-gift or new-version bubble is in the map; it is recomputed by
     * initDefaultTips and by the fetcher response.
     */
    private static volatile boolean hasActiveTip = false;


    public static long getWelfareEnterTime() {
        // Returns -1 when nothing has been stored, and getWelfareTipsCopy treats any value of 0 or
        // below as never having entered.
        return SPHelper.getInstance().getLong("sp_key_enter_welfare_timestamp", -1);
    }

    /**
     * Zeroes the stored next-show time and clears the init flag. Entries already in tipMap stay,
     * and the next read re-adds any defaults whose conditions still hold.
     */
    public static void resetWelfareTips() {
        welfareTipName = null;

        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0);
        tipsInitialized = false;
    }

    private static void saveWelfareEnterTime(long time) {
        LOG.D(TAG, "进入福利页时间：" + DATE.getDateYMDHMS(time));
        SPHelper.getInstance().setLong("sp_key_enter_welfare_timestamp", time);
    }

 
    public static void recordWelfareEnter() {
        // Uses server time when PluginRely has it, otherwise phone time, so later same-day checks
        // compare against the same clock.
        saveWelfareEnterTime(PluginRely.getServerTimeOrPhoneTime());
    }

    // 从未记录过进入福利页时间时，记为今天开始前的一刻
    public static void fixWelfareEnterTime() {
        // Because the stored time is positive but falls on the previous day, getWelfareTipsCopy
        // then picks the sign-in tip rather than the new-user tip.
        if (getWelfareEnterTime() <= 0L) {
            LOG.E(TAG, "版本变更，修正进入福利页时间：" + DATE.getDateYMDHMS(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1L));
            saveWelfareEnterTime(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1L);
        }
    }

  
    /**
     * The red dot uses the lowest-priority key, so getHighestPriorityTip returns it only when no
     * other tip is present.
     */
    public static void setRedPointTip(boolean show) {
        if (show) {
            TabTipBean bean = new TabTipBean();
            bean.priorityKey = KEY_RED_POINT;
            bean.showType = TAB_TIP_TYPE_DOT;
            putTip(KEY_RED_POINT, bean);
        } else {
            removeTip(KEY_RED_POINT);
        }
    }

    public static boolean isWelfareTab() {
        return currentTabIndex == 2;
    }

    public static boolean isMineTab() {
        return currentTabIndex == TAB_TYPE_MINE_ALT;
    }

    public static void putTip(String key, TabTipBean bean) {
        // An empty or null key is ignored, so no tip is stored under an empty key.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LOG.D(TAG, "updateOrAddTip: " + bean.toString());
        tipMap.put(key, bean);
    }

  
    public static void removeTip(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        tipMap.remove(type);
    }

  
    /**
     * Delegates to initDefaultTips, which does nothing unless tipsInitialized has been cleared
     * since the last run.
     */
    static void ensureTipsInitialized() {
        initDefaultTips();
    }

   
    /**
     * Priority order is return gift, new-version gift, get-cash, sign-in, then red dot. The
     * defaults are added first, and an empty map returns null.
     */
    public static TabTipBean getHighestPriorityTip() {
        // The defaults are filled from preferences on the first read, so a caller never sees an
        // empty map only because the server response has not arrived.
        ensureTipsInitialized();
        if (Util.isEmpty(tipMap)) {
            return null;
        }
        TabTipBean t = tipMap.get(KEY_PULL_LIVE);
        if (t != null) {
            return t;
        }
        t = tipMap.get(KEY_NEWVERSION_GIFT);
        if (t != null) {
            return t;
        }
        t = tipMap.get(KEY_GET_CASH);
        if (t != null) {
            return t;
        }
        t = tipMap.get(KEY_SIGN);
        if (t != null) {
            return t;
        }
        t = tipMap.get(KEY_RED_POINT);
        if (t != null) {
            return t;
        }

        return null;
    }


    /**
     * Returns -1 when no countdown was stored; getWelfareTipsCopy requires a value of 0 or above
     * before it considers the box.
     */
    public static long getBoxCountdownEndTime() {
        return SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", -1);
    }


    
    public static boolean isNewStyle;

    
    public static boolean welfareTabEnabled = false;



   
    /**
     * Built once and cached. The tabs are added in the order store, short play, welfare, shelf,
     * mine, so each tab's position (0 to 4) equals its type, and the is...Tab checks rely on those
     * positions.
     */
    public static List<BookStoreBottomTab> getBottomTabs() {

        if (bottomTabs != null) {
            return bottomTabs;
        }
        // Read only when the list is first built, so a later change to the A/B result does not
        // update isNewStyle.
        isNewStyle = ABTestUtil.isWelfareTabShowNewStyle();
        bottomTabs = new ArrayList<>();
        BookStoreBottomTab tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tab.tabIconNormalDark = R.drawable.main_tab_icon_store_dark;
        tab.tabIconSelectedDark = R.drawable.main_tab_icon_store_dark_selected;
        tab.tabName = "书城";
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = 0;
        bottomTabs.add(tab);

        BookStoreBottomTab tab1 = new BookStoreBottomTab();
        tab1.tabIconNormal = R.drawable.main_tab_icon_short_play_light;
        tab1.tabIconSelected = R.drawable.main_tab_icon_short_play_light_select;
        tab1.tabIconNormalDark = R.drawable.main_tab_icon_shortplay_dark;
        tab1.tabIconSelectedDark = R.drawable.main_tab_icon_shortplay_dark_selected;
        tab1.tabName = "短剧";
        tab1.type = 1;
        bottomTabs.add(tab1);

        BookStoreBottomTab welfareTab = new BookStoreBottomTab();

        welfareTab.tabIconNormal = R.drawable.main_tab_icon_welfare_n_ic;
        welfareTab.tabIconSelected = R.drawable.main_tab_icon_welfare_p_ic;
        welfareTab.tabIconNormalDark = R.drawable.main_tab_icon_welfare_dark;
        welfareTab.tabIconSelectedDark = R.drawable.main_tab_icon_welfare_p_ic;


        welfareTab.tabName = "福利";
        welfareTab.type = 2;
        bottomTabs.add(welfareTab);

        BookStoreBottomTab shelfTab = new BookStoreBottomTab();

        shelfTab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        shelfTab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        shelfTab.tabIconNormalDark = R.drawable.main_tab_icon_shelf_dark;
        shelfTab.tabIconSelectedDark = R.drawable.main_tab_icon_shelf_p_new;


        shelfTab.tabName = "书架";
        shelfTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        shelfTab.type = TAB_TYPE_SHELF_ALT;

        bottomTabs.add(shelfTab);

        BookStoreBottomTab tab2 = new BookStoreBottomTab();
        tab2.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab2.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab2.tabIconNormalDark = R.drawable.main_tab_icon_mine_dark;
        tab2.tabIconSelectedDark = R.drawable.main_tab_icon_mine_p_new;
        tab2.tabName = "我的";
        tab2.type = TAB_TYPE_MINE_ALT;
        bottomTabs.add(tab2);

        return bottomTabs;
    }

    /**
     * Requests tab tips from the server. Only event code 5 with a non-null message is handled; the
     * message is cast to a String and parsed as JSON on the UI thread, and any parse error leaves
     * the tips unchanged.
     */
    static Runnable tabTipsFetcher = new Runnable() {
        @Override
        public void run() {
            HttpChannel protocol = new HttpChannel();
            protocol.setOnHttpEventListener((con, what, msg) -> {
                if (what == 5 && msg != null) {
                    PluginRely.runOnUiThread(() -> {
                        try {
                            JSONObject json = new JSONObject((String) msg);
                            LOG.D(TAG, "请求服务端tab提示语结果：" + json);
                            // A non-zero code leaves every existing tip as it was.
                            if (json.optInt("code") != 0) {
                                return;
                            }
                            JSONObject jsonObj = json.optJSONObject("body");
                            if (jsonObj != null && jsonObj.length() > 0) {
                                // Adds the defaults first, so the check below also sees bubbles
                                // that come from preferences when this is the first access.
                                ensureTipsInitialized();
                                // hasActiveTip follows whether either default bubble is still in
                                // the map. While one is, server cash and sign-in tips are skipped.
                                hasActiveTip = tipMap.containsKey(KEY_PULL_LIVE) || tipMap.containsKey(KEY_NEWVERSION_GIFT);
                                if (hasActiveTip) {
                                    LOG.D(TAG, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                                } else {
                                    // Missing fields read as 0. In that case status is not 2, so
                                    // both cash and sign-in tips are only removed.
                                    int status = jsonObj.optInt("status");
                                    int reward_type = jsonObj.optInt("reward_type");

                                    // 保障 领现金or签到 只有一种 存在
                                    removeTip(KEY_SIGN);
                                    removeTip(KEY_GET_CASH);
                                    // Example: a body with status 2 and reward_type 1 stores a red
                                    // "领现金" tip under KEY_GET_CASH; status 2 with any other
                                    // reward_type stores "签到" under KEY_SIGN.
                                    if (status == 2) {
                                        TabTipBean bean = new TabTipBean();
                                        if (reward_type == 1) {
                                            bean.name = "领现金";
                                            bean.priorityKey = KEY_GET_CASH;
                                        } else {
                                            bean.name = "签到";
                                            bean.priorityKey = KEY_SIGN;
                                        }
                                        bean.showType = TAB_TIP_TYPE_RED;
                                        putTip(bean.priorityKey, bean);
                                    }

                                }

                               
                                // Applied whether or not a default bubble blocked the cash or
                                // sign-in tip. A missing isShowRedDot reads as false and removes
                                // the dot.
                                setRedPointTip(jsonObj.optBoolean("isShowRedDot"));

                            } else {
                                // An empty body drops every tip, including the red dot. The init
                                // flag is cleared so that the defaults come back.
                                tipMap.clear();
                                tipsInitialized = false;
                                ensureTipsInitialized();
                            }
                        } catch (Exception e) {
                        }
                    });
                }
            });
            LOG.I(TAG, "请求tab提示：" + URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));
            // The same parameter-appended URL is logged and requested.
            protocol.getUrlString(URL.appendURLParam(URL.URL_GET_TAB_TIPS_INFO));
        }
    };

    // 底部tab已就绪时请求tab提示，否则先记下待请求
    public static void requestTabTips() {
        // Calling getBottomTabs here also builds the tab list if it does not exist yet.
        if (getBottomTabs() != null && !getBottomTabs().isEmpty()) {
            // run is called directly rather than posted, so the request is set up on the caller's
            // thread.
            tabTipsFetcher.run();
        } else {
            needRefreshTabs = true;
        }
    }

    public static void setBoxCountdownEndTime(long endCountDown) {
        // In debuggable builds, logs a stack trace so the caller that changed the countdown can be
        // found.
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "updateBoxCountDownEndTime: " + DATE.getDateYMDHMS(endCountDown) + "\n" + Log.getStackTraceString(new Throwable()));
        }
        SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", endCountDown);
    }

    public static String getSelectedTabName() {
        // Requires getBottomTabs to have run and currentTabIndex to be between 0 and 4; the
        // default of -1 is out of range.
        return bottomTabs.get(currentTabIndex).tabName;
    }

    
    /**
     * Returns null when the global bar config is not valid, so callers must handle a null list.
     */
    public static List<BarConfigBean> getGlobalBarList() {
        if (BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return BarConfigManager.INSTANCE.getGlobalBarList();
        }
        return null;
    }

    public static String getWelfareParam() {
        // The proxy command bundle asks AdProxy for the welfare parameter. The method returns an
        // empty string when there is no proxy or no result bundle.
        Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            Bundle result = proxy.transact(bundle, null);
            if (result != null) {
                return result.getString("PARAMS_WELFARE_PARAM");
            }
        }
        return "";
    }

  
    /**
     * Takes the first bar whose index equals position and picks the fragment class from its title.
     * It returns null when no bar matches or the title is unknown, and otherwise lets a dynamic
     * page replace the fragment.
     */
    private static BaseFragment createFragmentFromBarList(List<BarConfigBean> barList, int position, boolean scrollToWelfareTask) {
        BarConfigBean tabBean = null;
        for (BarConfigBean barConfigBean : barList) {
            if (barConfigBean.getIndex() == position) {
                tabBean = barConfigBean;
                break;
            }
        }

        if (tabBean == null) {
            LOG.E(TAG, "在配置中找不到position: " + position);
            return null;
        }

        BaseFragment fragment = null;
        switch (tabBean.getTitle()) {
            case "shortplayer":
                fragment = new ShortPlayerContainerFragment();

                break;
            case "bookstore":
                fragment = new BookLibraryFragment();
                break;
            case "welfare":
                LOG.E("jump_welfare", "makeFragmentFromBarList : scrollTo ： " + scrollToWelfareTask);
                // With scrolling on, the task-scroll parameter is added after the welfare
                // parameter, and buildWebBundle then appends the common URL parameters and pca.
                String welfareUrl =
                        URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1&" + getWelfareParam() + (scrollToWelfareTask ? "&scrollToViewTaskType=1006" : "");
                Bundle webBundleW = buildWebBundle(welfareUrl, "福利");
                webBundleW.putString("event_parameter_page", "福利");
                webBundleW.putBoolean("needHandleImmersive", false);
                webBundleW.putBoolean("needHandleImmersive", false);
                webBundleW.putBoolean("is_in_main_tab", true);
                // A dynamic page registered for the welfare URL is preferred; WebFragment is used
                // only when DynamicPageLauncher returns null.
                fragment = DynamicPageLauncher.createFragment(welfareUrl, webBundleW);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(webBundleW);
                }
                break;
            case "bookshelf":
                fragment = new BKShelfContainerFragment();
                break;
            case "mine":
                fragment = new MineFragment();
                break;
            default:
                LOG.E(TAG, "未知的tab名称: " + tabBean.getName());
                break;
        }
        if (fragment != null) {
            // A second lookup by class name passes on the built fragment's arguments, and the
            // built fragment is kept when no dynamic page exists for that class.
            BaseFragment dynamicFragment = DynamicPageLauncher.createFragment(DynamicPageLauncher.getPageUrlForClass(fragment.getClass().getName()), fragment.getArguments());

            if (dynamicFragment != null) {
                fragment = dynamicFragment;
            }
        }

        return fragment;
    }

    /**
     * Serializable, so a tab can be placed in a Bundle as a Serializable extra. getBottomTabs
     * leaves rawResNormal, rawResSelected, tabConfigType and tabIndex unset.
     */
    public static class BookStoreBottomTab implements Serializable {
        public String tabName;
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabIconNormalDark;
        public int tabIconSelectedDark;
        public String tabUrl;
        public int rawResNormal;
        public int rawResSelected;
        public int type;
        public String tabConfigType; 
        public int tabIndex; 
    }

 
    /**
     * Maps a type code to a fragment: 3 shelf, 0 store, 2 welfare, 1 short play, and any other
     * value, such as 4, 5 or -1, gives the mine page. Like the bar-list path, the result may then
     * be replaced by a dynamic page.
     */
    public static BaseFragment createFragment(int initTabType, boolean scrollToWelfare) {
        BaseFragment currentFragment;
        if (initTabType == TAB_TYPE_SHELF_ALT) {
            currentFragment = new BKShelfContainerFragment();
        } else if (initTabType == TAB_TYPE_BOOKSHELF) {
            currentFragment = new BookLibraryFragment();

        } else if (initTabType == 2) {
            LOG.E("jump_welfare", "makeFragment : scrollTo ： " + scrollToWelfare);
            String welfareUrl =
                    URL.URL_WELFARE_DEFAULT + "&showContentInStatusBar=1&" + getWelfareParam() + (scrollToWelfare ? "&scrollToViewTaskType=1006" : "");
            Bundle webBundle = buildWebBundle(welfareUrl, "福利");
            webBundle.putString("event_parameter_page", "福利");
            webBundle.putBoolean("needHandleImmersive", false);
            webBundle.putBoolean("needHandleImmersive", false);
            webBundle.putBoolean("is_in_main_tab", true);
            currentFragment = DynamicPageLauncher.createFragment(welfareUrl, webBundle);
            if (currentFragment == null) {
                currentFragment = WebFragment.newInstance(webBundle);
            }
        } else if (initTabType == 1) {
            currentFragment = new ShortPlayerContainerFragment();

        } else {
            currentFragment = new MineFragment();
        }

        // Even the welfare WebFragment or dynamic page goes through this lookup, so a page
        // registered for its class can still replace it.
        BaseFragment dynamicFragment = DynamicPageLauncher.createFragment(DynamicPageLauncher.getPageUrlForClass(currentFragment.getClass().getName()), currentFragment.getArguments()); // 动态化的页面

        if (dynamicFragment != null) {
            currentFragment = dynamicFragment;
        }

        return currentFragment;
    }

    public static BaseFragment createFragmentWithoutScroll(int initTabType) {
        return createFragment(initTabType, false);
    }

    public static boolean isBookStoreTab() {
        return currentTabIndex == 0;
    }

    public static boolean isBookshelfTab() {
        return currentTabIndex == TAB_TYPE_SHELF_ALT;
    }

   /**
    * One day in milliseconds (86,400,000), which fits in an int.
    */
   public static int tipsIntervalMillis = 24 * 60 * 60 * 1000;

    /**
     * Returns an empty string for TAB_TIPS_TYPE_TIMER_DOUBLE and for any value without copy.
     */
    private static String getWelfareTipsText() {
        // 新人大礼包
        if (welfareTipsType == TAB_TIPS_TYPE_NEWUSR) {
            return "新人大礼包";
        }
        // 立即签到
        if (welfareTipsType == TAB_TIPS_TYPE_SIGN_IN) {
            return "立即签到";

        }
        // 开宝箱
        if (welfareTipsType == TAB_TIPS_TYPE_TREASURE_BOX) {
            return "开宝箱";
        }

        // 赚钱
        if (welfareTipsType == TAB_TIPS_TYPE_EARN_MONEY) {
            return "赚钱";
        }
        return "";
    }

    /**
     * On the old style, updateWelfareTipsTime compares this with the new-version gift name to
     * decide whether to record the shown-once time.
     */
    private static String welfareTipName;
  
    public static boolean welfareTipShown;
    public static boolean boxCountdownShown;

  
    /**
     * A valid server bubble wins over local rules. Otherwise the tip type follows the last welfare
     * visit: never entered gives new user, entered on another day gives sign-in, and entered today
     * gives box or timer. Example: after fixWelfareEnterTime stores the moment before today began,
     * this returns "立即签到". A true scrollToStg returns an empty string before anything is read.
     */
    public static String getWelfareTipsCopy(WelfareTabBubbleBean bean, boolean scrollToStg) {
        if (scrollToStg) {
            LOG.W("WelfareTabBubbleFetcher", "config 未配置， 无法获取tips文案");
            return "";
        }
        long welfareEnterTime = getWelfareEnterTime();

        LOG.I("WelfareTabBubbleFetcher", "上次进入福利页时间: " + DATE.getDateYMDHM(welfareEnterTime) + "---当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "getWelfareTips 服务端数据:" + (bean == null ? "null" : bean.toString()));
        }
        if (bean != null && bean.isValid()) {
            return bean.desc;
        }

        // Values of 0 or below, including the -1 default, count as never having entered the
        // welfare page.
        if (welfareEnterTime <= 0) {
            // 从未进入过福利页
            LOG.D("WelfareTabBubbleFetcher", "命中 从未进入过福利页");
            welfareTipsType = TAB_TIPS_TYPE_NEWUSR;
        } else if (!DATE.isSameDayOfMillis(welfareEnterTime, PluginRely.getServerTimeOrPhoneTime())) {
            // 今日未进入福利页
            LOG.D("WelfareTabBubbleFetcher", "命中 今日未进入福利页");
            if (welfareTipsType != TAB_TIPS_TYPE_SIGN_IN) {
                welfareTipsType = TAB_TIPS_TYPE_SIGN_IN;
            }
        } else {
            // The box copy needs the stored countdown user to equal the current account user;
            // "def" is the fallback when no user was stored.
            String user = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
            long endTime = getBoxCountdownEndTime();

            if (PluginRely.isDebuggable()) {
                LOG.D("WelfareTabBubbleFetcher", "开宝箱条件 user:" + user + ", 宝箱结束时间:" + endTime + ", 当前时间：" + PluginRely.getServerTimeOrPhoneTime());
            }
            // endTime >= 0 excludes the unset -1, and endTime <= now means the countdown has
            // already finished.
            if (endTime >= 0 && endTime <= PluginRely.getServerTimeOrPhoneTime() && user.equals(Account.getInstance().getUserName())) {
                // 开宝箱条件
                LOG.D("WelfareTabBubbleFetcher", "命中 开宝箱");
                welfareTipsType = TAB_TIPS_TYPE_TREASURE_BOX;
            } else {
                welfareTipsType = TAB_TIPS_TYPE_TIMER_DOUBLE;
            }
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "mWelfareTipsType:" + welfareTipsType + ", 是否登录：" + PluginRely.isLoginSuccess());
        }
        // Because logged-out users are moved to EARN_MONEY here, TIMER_DOUBLE, and so an empty
        // return, remains only for logged-in users.
        if (welfareTipsType == TAB_TIPS_TYPE_TIMER_DOUBLE && !PluginRely.isLoginSuccess()) {
            // 未登录时默认提示赚钱
            LOG.D("WelfareTabBubbleFetcher", "命中 默认 赚钱");
            welfareTipsType = TAB_TIPS_TYPE_EARN_MONEY;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, TextUtils.isEmpty(getWelfareTipsText()) ? "目前提示语为空！空！空！" : getWelfareTipsText());
        }
        LOG.D("WelfareTabBubbleFetcher", !TextUtils.isEmpty(getWelfareTipsText()) ? getWelfareTipsText() : "目前提示语为空！空！空！");
        return getWelfareTipsText();
    }

  
    /**
     * Stores the start of tomorrow as the next show time (start of today plus 86,400,000). On the
     * new style it also consumes the current top tip: the new-version gift gets a positive
     * shown-once time, so initDefaultTips will not add it again, and bubble or red tips are
     * removed while a dot stays.
     */
    public static void updateWelfareTipsTime() {
        long shownTime = DATE.getDayBegin(Util.getServerTimeOrPhoneTime()) + tipsIntervalMillis;
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + shownTime);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", shownTime);

        if (ABTestUtil.isWelfareTabShowNewStyle()) {
            TabTipBean bean = getHighestPriorityTip();
            if (bean != null) {
                if (bean.priorityKey.equals(KEY_NEWVERSION_GIFT)) {
                    LOG.D(TAG, "当前提示的是：新版见面礼--只显示一次，记录时间：" + shownTime);
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", shownTime);
                }

                if (bean.showType == TAB_TIP_TYPE_BUBBLE || bean.showType == TAB_TIP_TYPE_RED) {
                    removeTip(bean.priorityKey);
                }
            }
        } else {
            if ("新版见面礼".equals(welfareTipName)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前提示的是：" + welfareTipName + "--只显示一次，记录时间：" + shownTime);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", shownTime);
            }
        }
    }

    /**
     * Builds the web-page arguments for a tab page. The "?" or "&" before pca depends on whether
     * the URL had a query before appendURLParam was applied.
     */
    private static Bundle buildWebBundle(String url, String titleName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitleBar", false);
        // 福利tab页不需要后退按钮
        bundle.putBoolean("isShowLeftBtn", false);
        bundle.putBoolean("isAddPaddingTop", true);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("hideRightIcon", true);
        bundle.putBoolean("isHomePage", true);
        bundle.putString("channelName", titleName);
        bundle.putBoolean("loadDataOnVisible", true);
        if (url.contains("?")) {
            bundle.putString("url", URL.appendURLParam(url) + "&pca=channel-visit");
        } else {
            bundle.putString("url", URL.appendURLParam(url) + "?pca=channel-visit");
        }
        return bundle;
    }

    /**
     * Translates an old tab index into a current one through NaviManager by tab name. It returns
     * the input unchanged when no name is found or the name has no index.
     */
    public static int getNewTabIndex(int tabIndex) {

        String newName = NaviManager.INSTANCE.getNaviByOldIndex(tabIndex);

        if (!TextUtils.isEmpty(newName)) {
            int index = NaviManager.INSTANCE.getIndexByTabName(newName);
            if (index != TAB_INDEX_NONE) {
                return index;
            }
        }

        return tabIndex;
    }
    
    /**
     * Resets hasActiveTip, then adds the return-gift bubble while the stored task deadline is in
     * the future and the new-version bubble while its shown-once time is 0 or below. If either is
     * added, cash and sign-in tips are removed so only the bubbles show.
     */
    private static void initDefaultTips() {
        if (tipsInitialized) {
            return;
        }
        tipsInitialized = true;
        hasActiveTip = false;

     
        // The deadline is read from SPHelperTemp, not SPHelper; a missing value of 0 never passes
        // the future check.
        long expireTime = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0L);
        if (expireTime > PluginRely.getServerTimeOrPhoneTime()) {
            // 回归用户且在任务有效期
            TabTipBean bean = new TabTipBean();
            bean.priorityKey = KEY_PULL_LIVE;
            bean.name = "回归礼";
            bean.showType = TAB_TIP_TYPE_BUBBLE;
            putTip(bean.priorityKey, bean);
            hasActiveTip = true;
            LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(expireTime) + "添加 提示语： 回归礼");
        }

   
        long time = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0);
        if (time <= 0) {
            TabTipBean bean = new TabTipBean();
            bean.priorityKey = KEY_NEWVERSION_GIFT;
            bean.name = "新版见面礼";
            bean.showType = TAB_TIP_TYPE_BUBBLE;
            hasActiveTip = true;
            putTip(bean.priorityKey, bean);
        }

        if (hasActiveTip) {
            // 保障 回归礼or见面礼 存在情况下，只有这两个 气泡显示，无红点显示
            removeTip(KEY_GET_CASH);
            removeTip(KEY_SIGN);
        }
    }

 
    /**
     * A tab tip entry. In each shown putTip call its priorityKey is also the map key, which lets
     * updateWelfareTipsTime remove a tip through the bean it got back.
     */
    public static class TabTipBean {
        /**
         * 提示文案
         */
        public String name;
        /**
         * 优先级
         */
        public String priorityKey;
        /**
         * 显示类型
         */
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
}
