/*
 * Keeps the app's dynamic launcher shortcuts (clear cache, welfare, recommended book, uninstall,
 * remove widget) in step with app state on Android 7.1 (API 25) and later; below that, each method
 * does nothing or returns false or null. setDefaultShortcuts adds whichever default shortcuts are
 * not yet registered, comparing ids against getDynamicShortcuts through containsShortcut.
 * updateBookInfo and updateWelfareInfo then rewrite the recommend and welfare shortcuts in place,
 * and requestShortcutConfig fetches the welfare settings from the server and passes them to
 * updateWelfareInfo. Every shortcut intent opens WelcomeActivity with ACTION_VIEW and a URI whose
 * path names the shortcut type. The uninstall shortcut follows a switch cached in a static field
 * and saved through SPHelper, and refreshShortcuts adds or removes it to match.
 */
package com.torbedor.iReader.widget;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//管理桌面快捷键
public class DesktopShortcut {
    /**
     * Tag for every log call in this class; logging only happens when PluginRely.isDebuggable() is
     * true.
     */
    public static final String LOG_TAG = "dj_shortcut";

    /**
     * Default labels shown on the launcher. Each is also put into its intent as the shortcutLabel
     * query parameter, and WELFARE_LABEL and RECOMMEND_LABEL are the fallbacks when a server label
     * is empty.
     */
    public static final String WELFARE_LABEL = "阅读领礼包";
    public static final String RECOMMEND_LABEL = "最热内容推荐";
    public static final String CLEAR_CACHE_LABEL = "手机内存不足";
    public static final String UNINSTALL_LABEL = "卸载";
    public static final String REMOVE_COMPONENT_LABEL = "移除桌面组件";

    /**
     * Dynamic shortcut ids. containsShortcut matches on these to avoid adding duplicates, and
     * updates and removals target them, so a shortcut registered under a different id is no longer
     * matched by this code.
     */
    public static final String CLEAR_CACHE_SHORTCUT_ID = "shortcut_id_1";
    public static final String WELFARE_SHORTCUT_ID = "shortcut_id_2";
    public static final String RECOMMEND_SHORTCUT_ID = "shortcut_id_3";
    public static final String REMOVE_COMPONENT_SHORTCUT_ID = "shortcut_id_4";
    public static final String UNINSTALL_SHORTCUT_ID = "shortcut_id_5";
    /**
     * 卸载按钮开关是否打开
     */
    public static Boolean uninstallSwitch;

    /**
     * Posts refreshShortcuts to the UI thread through PluginRely, so callers on any thread can
     * trigger the uninstall-shortcut sync.
     */
    public static void refreshShortcutsOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DesktopShortcut.refreshShortcuts();
            }
        });
    }

    /**
     * For now the refresh only reconciles the uninstall shortcut with its switch.
     */
    static void refreshShortcuts() {
        syncUninstallShortcut();
    }

    /**
     * Makes the uninstall shortcut present only while isUninstallSwitchOn() is true. When the
     * switch is on, it is added if its id is absent; when off, it is removed if present. If it
     * already matches, nothing is called, so repeated calls change nothing.
     */
    private static void syncUninstallShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            // Stays null when no ShortcutManager is available. containsShortcut then returns
            // false, so the on branch reaches addShortcuts, which only logs, and the off branch
            // does nothing.
            List<ShortcutInfo> shortcutInfoList = null;
            if (shortcutManager != null) {
                shortcutInfoList = shortcutManager.getDynamicShortcuts();
            }
            boolean addShortcut = isUninstallSwitchOn();
            // Built before the branch because both branches need its id. buildShortcutInfo returns
            // null only below API 25, which the outer check already excludes.
            ShortcutInfo shortcutInfo = buildUninstallShortcut();
            if (addShortcut) {
                if (shortcutInfo != null && !containsShortcut(shortcutInfoList, shortcutInfo.getId())) {
                    List<ShortcutInfo> list = new ArrayList<>();
                    list.add(shortcutInfo);
                    addShortcuts(list);
                }
            } else {
                if (shortcutInfo != null && containsShortcut(shortcutInfoList, shortcutInfo.getId())) {
                    List<String> list = new ArrayList<>();
                    list.add(UNINSTALL_SHORTCUT_ID);
                    removeShortcuts(list);
                }
            }
        }
    }

    /**
     * Looks only at dynamic shortcuts, not pinned ones. Returns false below API 25 or when no
     * ShortcutManager is available.
     */
    public static boolean hasShortcut(String shortcutId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }
        List<ShortcutInfo> shortcutInfoList = shortcutManager.getDynamicShortcuts();
        return containsShortcut(shortcutInfoList, shortcutId);
    }


    /**
     * Registers the starting set in one addDynamicShortcuts call. Any id already present is
     * skipped, because re-adding the same id would replace a label that updateBookInfo or
     * updateWelfareInfo set. Example: if only shortcut_id_2 exists, the list gets clear-cache and
     * recommend, plus uninstall and remove-widget when their conditions hold.
     */
    public static void setDefaultShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "设置默认信息");
        }
        ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcutInfoList = null;
        if (shortcutManager != null) {
            shortcutInfoList = shortcutManager.getDynamicShortcuts();
        }
        // Debuggable builds only: before the app's own set is added, a debug library's dynamic
        // shortcut with the fixed id below is removed.
        if (PluginRely.isDebuggable()) {
            if (!Util.isEmpty(shortcutInfoList)) {
                for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                    String shortcutDesc = "setDefaultShortcut: " + shortcutInfo.getId() + ",toString:" + shortcutInfo;
                }
            }
            //删除leakcanary 快捷方式
            String myId = "com.squareup.leakcanary.dynamic_shortcut";
            if (containsShortcut(shortcutInfoList, myId)) {
                removeShortcuts(Arrays.asList(myId));
            }
        }
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        // These intents carry only their own label; apart from that, the path segment
        // (clear_cache, welfare, recommend_book) is all that tells them apart.
        if (!(DesktopShortcut.containsShortcut(shortcutInfoList, DesktopShortcut.CLEAR_CACHE_SHORTCUT_ID))) {
            shortcutInfos.add(DesktopShortcut.buildShortcutInfo(CLEAR_CACHE_SHORTCUT_ID, CLEAR_CACHE_LABEL, buildLabeledIntent("clear_cache", CLEAR_CACHE_LABEL), R.drawable.shortcut_icon_clear_cache));
        }
        if (!(DesktopShortcut.containsShortcut(shortcutInfoList, DesktopShortcut.WELFARE_SHORTCUT_ID))) {
            shortcutInfos.add(DesktopShortcut.buildShortcutInfo(WELFARE_SHORTCUT_ID, WELFARE_LABEL, buildLabeledIntent("welfare", WELFARE_LABEL), R.drawable.shortcut_icon_gift));
        }
        if (!(DesktopShortcut.containsShortcut(shortcutInfoList, DesktopShortcut.RECOMMEND_SHORTCUT_ID))) {
            shortcutInfos.add(DesktopShortcut.buildShortcutInfo(RECOMMEND_SHORTCUT_ID, RECOMMEND_LABEL, buildLabeledIntent("recommend_book", RECOMMEND_LABEL), R.drawable.shortcut_icon_recommend_book));
        }
        // Included only while the switch is on, the same rule syncUninstallShortcut applies later.
        if (DesktopShortcut.isUninstallSwitchOn()) {
            ShortcutInfo uninstallShortcut = DesktopShortcut.buildUninstallShortcut();
            if (uninstallShortcut != null && !(DesktopShortcut.containsShortcut(shortcutInfoList, uninstallShortcut.getId()))) {
                shortcutInfos.add(uninstallShortcut);
            }
        }

        // 设置dj移除桌面组件
        ShortcutInfo removeComponent = DesktopShortcut.buildRemoveComponentShortcut();
        // The remove-widget entry is added only when WidgetUtil reports that a widget is currently
        // on the home screen.
        if (removeComponent != null && WidgetUtil.curHasAddWidget() && !(DesktopShortcut.containsShortcut(shortcutInfoList, removeComponent.getId()))) {
            shortcutInfos.add(removeComponent);
        }

        // An empty list is allowed here; addShortcuts only logs it.
        DesktopShortcut.addShortcuts(shortcutInfos);
    }

    /**
     * Clears every dynamic shortcut the app registered, including the defaults.
     * removeAllDynamicShortcuts does not remove shortcuts the user has pinned.
     */
    public static void removeAllShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "removeAllDynamicShortcuts");
            }
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }


    /**
     * Adapts a BookItem to updateBookInfo, turning mBookID into a string. A null item is only
     * logged.
     */
    public static void updateBookInfoFromItem(BookItem item) {
        if (item != null) {
            String name = item.mName;
            String bookID = String.valueOf(item.mBookID);
            String bookPath = item.mFile;
            updateBookInfo(name, bookID, bookPath);
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "updateBookInfo:BookItem是空");
            }
        }
    }


    /**
     * Points the recommend shortcut at one book. The label becomes the book name, and the URI
     * carries bookid plus bookPath when that is non-empty. Example: ("Book A", "42", "/x.epub")
     * gives the path recommend_book with shortcutLabel, bookid and bookPath query parameters. An
     * empty name or id returns with no change.
     */
    public static void updateBookInfo(String bookName, String bookId, String bookPath) {

        if (TextUtils.isEmpty(bookName)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "updateBookInfo:bookName是空");
            }
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "updateBookInfo:bookId是空");
            }
            return;
        }
        String shortLabel = "";
        if (!TextUtils.isEmpty(bookName)) {
            shortLabel = bookName;
        } else {
            shortLabel = RECOMMEND_LABEL;
        }

        // Parameter order in the URI follows HashMap iteration, so it is not fixed.
        Map<String, String> schemeParams = new HashMap<>();
        schemeParams.put("shortcutLabel", shortLabel);
        schemeParams.put("bookid", bookId);
        if (!TextUtils.isEmpty(bookPath)) {
            schemeParams.put("bookPath", bookPath);
        }

        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "updateBookInfo:" + ",bookName:" + bookName + ",bookId:" + bookId + ",bookPath:" + bookPath);
        }
        List<ShortcutInfo> infoList = new ArrayList<>();
        // Goes through updateShortcuts, which only changes shortcuts whose id already exists. If
        // setDefaultShortcuts has not added the recommend shortcut, this has no visible effect.
        ShortcutInfo shortcutInfo = DesktopShortcut.buildShortcutInfo(RECOMMEND_SHORTCUT_ID, shortLabel, buildWelcomeIntent("recommend_book", schemeParams), R.drawable.shortcut_icon_recommend_book);
        infoList.add(shortcutInfo);
        DesktopShortcut.updateShortcuts(infoList);
    }


    /**
     * 更新福利快捷方式
     */
    public static void updateWelfareInfo(ShortcutConfig shortcutConfig) {
        // A null config, from a missing body field or from fromJson, resets the shortcut to the
        // default label with url "welfare".
        if (shortcutConfig == null) {
            shortcutConfig = new ShortcutConfig(WELFARE_LABEL, ShortcutConfig.JUMP_TYPE_WEB, "welfare");
        }
        // An empty server label falls back to WELFARE_LABEL, and url is added only when non-empty.
        // Example: content "" with url "" gives only shortcutLabel set to the default label.
        String shortLabel = "";
        String label = shortcutConfig.getLabel();
        if (!TextUtils.isEmpty(label)) {
            shortLabel = label;
        } else {
            shortLabel = WELFARE_LABEL;
        }

        Map<String, String> schemeParams = new HashMap<>();
        schemeParams.put("shortcutLabel", shortLabel);

        String url = shortcutConfig.getUrl();
        if (!TextUtils.isEmpty(url)) {
            schemeParams.put("url", url);
        }

        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "updateBookInfo:" + ",shortLabel:" + shortLabel + ",url:" + url);
        }
        List<ShortcutInfo> infoList = new ArrayList<>();
        // Same in-place update as for the book, so it has no effect until the welfare shortcut has
        // been added.
        ShortcutInfo shortcutInfo = DesktopShortcut.buildShortcutInfo(WELFARE_SHORTCUT_ID, shortLabel, buildWelcomeIntent("welfare", schemeParams), R.drawable.shortcut_icon_gift);
        infoList.add(shortcutInfo);
        DesktopShortcut.updateShortcuts(infoList);
    }

    /**
     * Label, target url and jump type for the welfare shortcut, parsed from the desktop-menu
     * response.
     */
    public static class ShortcutConfig {
        private String label;
        private String url;
        /**
         * Values for jumpType. fromJson defaults a missing jumpType to 1, the same value as
         * JUMP_TYPE_PAGE, while the null fallback in updateWelfareInfo uses JUMP_TYPE_WEB.
         */
        public static int JUMP_TYPE_PAGE = 1;
        public static int JUMP_TYPE_WEB = 2;

        private int jumpType;

        public ShortcutConfig(String label, int jumpType, String url) {
            this.label = label;
            this.jumpType = jumpType;
            this.url = url;
        }

        /**
         * Reads body.withdrawConf: content becomes the label, jumpType defaults to 1 and url
         * defaults to "welfare" when absent. Returns null if body or withdrawConf is missing.
         */
        public static ShortcutConfig fromJson(JSONObject body) {
            if (body != null) {
                JSONObject withdrawConf = body.optJSONObject("withdrawConf");
                if (withdrawConf != null) {
                    String content = withdrawConf.optString("content");
                    int jumpType = withdrawConf.optInt("jumpType", 1);
                    String url = withdrawConf.optString("url", "welfare");
                    return new ShortcutConfig(content, jumpType, url);
                }
            }
            return null;
        }

        public int getJumpType() {
            return jumpType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getUrl() {
            return url;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Requests the desktop-menu config, and the result is handled in the listener. On an error
     * event, null data, a non-zero code, a missing body or invalid JSON, it only logs and leaves
     * the welfare shortcut as it was.
     */
    public static void requestShortcutConfig() {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object data) {
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "http:EVENT_ON_ERROR");
                        }
                        //网络错误（服务器错误，网络断开......）
                        break;
                    // data is cast to String, so this event is expected to carry the response
                    // text.
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        //读取到完成
                        if (data == null) {
                            //没有数据
                            if (PluginRely.isDebuggable()) {
                                LOG.I(LOG_TAG, "http:data是null");
                            }
                        } else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject((String) data);
                                int code = jsonObject.optInt("code");
                                // Only code 0 counts as success. A body without withdrawConf still
                                // reaches updateWelfareInfo as null, which resets the welfare
                                // shortcut to its defaults.
                                if (code == 0) {
                                    JSONObject body = jsonObject.optJSONObject("body");
                                    if (body != null) {
                                        if (PluginRely.isDebuggable()) {
                                            LOG.I(LOG_TAG, "http:body：" + body.toString());
                                        }
                                        ShortcutConfig shortcutConfig = ShortcutConfig.fromJson(body);
                                        updateWelfareInfo(shortcutConfig);
                                    } else {
                                        if (PluginRely.isDebuggable()) {
                                            LOG.I(LOG_TAG, "http:body是null");
                                        }
                                    }
                                } else {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I(LOG_TAG, "http:code：" + code);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(LOG_TAG, "http:data转换JSONObject异常");
                                }
                            }
                        }
                        break;
                }
            }
        });
        // The map goes through AccountHandler.signWithHash before it is turned into a query
        // string, so whatever signing adds to the map is sent with usr.
        Map<String, String> header = new HashMap<String, String>();
        header.put("usr", PluginRely.getUserName());
        AccountHandler.signWithHash(header);
        String params = Util.getUrledParamStr(header);
        String bookUrl = URL.URL_DESKTOP_MENU + params;
        // The finished URL passes through URL.appendURLParamNoSign before the request is made.
        bookUrl = URL.appendURLParamNoSign(bookUrl);
        ch.getUrlString(bookUrl);
    }

    /**
     * Adds or replaces shortcuts by id through addDynamicShortcuts. It only logs and does nothing
     * below API 25, without a ShortcutManager, or when the list is empty.
     */
    public static void addShortcuts(List<ShortcutInfo> shortcutInfoList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutInfoList)) {
                    shortcutManager.addDynamicShortcuts(shortcutInfoList);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(LOG_TAG, "shortcutInfoList是空");
                    }
                }
            } else {
                //不支持
                if (PluginRely.isDebuggable()) {
                    LOG.I(LOG_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }


    /**
     * Removes dynamic shortcuts by id, under the same guards as addShortcuts. Ids that are not
     * registered are passed to the system unchanged.
     */
    public static void removeShortcuts(List<String> shortcutIds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutIds)) {
                    shortcutManager.removeDynamicShortcuts(shortcutIds);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(LOG_TAG, "shortcutIds是空");
                    }
                }
            } else {
                //不支持
                if (PluginRely.isDebuggable()) {
                    LOG.I(LOG_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {

                LOG.I(LOG_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /**
     * Wraps ShortcutManager.updateShortcuts, which only changes shortcuts whose ids already exist
     * and never creates new ones. The guards are the same as in addShortcuts.
     */
    private static void updateShortcuts(List<ShortcutInfo> shortcutInfoList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                if (!Util.isEmpty(shortcutInfoList)) {
                    shortcutManager.updateShortcuts(shortcutInfoList);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(LOG_TAG, "shortcutInfoList是空");
                    }
                }
            } else {
                //不支持
                if (PluginRely.isDebuggable()) {
                    LOG.I(LOG_TAG, "没有获取到ShortcutManager");
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {

                LOG.I(LOG_TAG, "本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /**
     * Reads the switch from SPHelper on first use, defaulting to true when it was never saved.
     * Later calls return the cached value without reading storage, so changes must go through
     * setUninstallSwitch to keep memory and storage in step.
     */
    public static boolean isUninstallSwitchOn() {
        if (uninstallSwitch == null) {
            uninstallSwitch = (SPHelper.getInstance().getBoolean(CONSTANT.SP_KEY_UNINSTALL_COMPONENT_SWITCH, true));
        }
        return uninstallSwitch;
    }

    /**
     * Updates both the cache and the preference but not the shortcuts. A later
     * refreshShortcutsOnUiThread call makes the launcher match.
     */
    public static void setUninstallSwitch(Boolean uninstallSwitch) {
        DesktopShortcut.uninstallSwitch = uninstallSwitch;
        SPHelper.getInstance().setBoolean(CONSTANT.SP_KEY_UNINSTALL_COMPONENT_SWITCH, uninstallSwitch);
    }

    /**
     * Uses the same text for the short and long labels and takes the icon as a drawable resource
     * id. Returns null below API 25.
     */
    public static ShortcutInfo buildShortcutInfo(String id, String shortLabel, Intent intent, int icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return new ShortcutInfo.Builder(APP.getAppContext(), id)
                    .setShortLabel(shortLabel).setLongLabel(shortLabel)
                    .setIcon(Icon.createWithResource(APP.getAppContext(), icon))
                    .setIntent(intent)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Uninstall shortcut with a label-only intent, like the defaults; built again on each call.
     */
    public static ShortcutInfo buildUninstallShortcut() {
        return buildShortcutInfo(UNINSTALL_SHORTCUT_ID, UNINSTALL_LABEL, buildLabeledIntent("un_install", UNINSTALL_LABEL), R.drawable.shortcut_icon_uninstall);
    }

    /**
     * Remove-widget shortcut built the same way as the uninstall one.
     */
    public static ShortcutInfo buildRemoveComponentShortcut() {
        return buildShortcutInfo(REMOVE_COMPONENT_SHORTCUT_ID, REMOVE_COMPONENT_LABEL, buildLabeledIntent("remove_component", REMOVE_COMPONENT_LABEL), R.drawable.shortcut_icon_remove_component);
    }

    /**
     * Builds a URI from the fixed scheme and authority, with host as the first path segment rather
     * than the URI host. Map entries are appended as query parameters, which Uri.Builder encodes.
     * When Util.isEmpty reports the map empty, the URI has no query.
     */
    private static Uri buildShortcutUri(String host, Map<String, String> schemeParams) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("djireadertf");
        builder.authority("com.dj.qinxian");
        builder.appendPath(host);
        if (!Util.isEmpty(schemeParams)) {
            for (Map.Entry<String, String> entry : schemeParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * An explicit intent to WelcomeActivity. The action is set because
     * ShortcutInfo.Builder.setIntent rejects an intent without one.
     */
    private static Intent buildWelcomeIntent(String host, Map<String, String> schemeParams) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = buildShortcutUri(host, schemeParams);
        intent.setData(uri);
        return intent;
    }

    /**
     * Shortcut intent whose only query parameter is the label, used by every fixed shortcut.
     */
    private static Intent buildLabeledIntent(String host, String shortcutLabel) {
        Map<String, String> schemeParams = new HashMap<>();
        schemeParams.put("shortcutLabel", shortcutLabel);
        return buildWelcomeIntent(host, schemeParams);
    }

    /**
     * Matches by id with TextUtils.equals and skips null entries. Returns false below API 25 or
     * for an empty list. Example: ids [shortcut_id_1, shortcut_id_3] with shortcut_id_3 gives
     * true.
     */
    public static boolean containsShortcut(List<ShortcutInfo> shortcutInfoList, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        if (Util.isEmpty(shortcutInfoList)) {
            return false;
        } else {
            for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                if (shortcutInfo == null) {
                    continue;
                }
                if (TextUtils.equals(id, shortcutInfo.getId())) {
                    return true;
                }
            }
            return false;
        }
    }
}
