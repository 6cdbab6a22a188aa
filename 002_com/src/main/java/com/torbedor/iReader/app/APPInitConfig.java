/*
 * Holds app-wide switches and rules taken from the init-config JSON. init() first parses the copy
 * cached in SPHelper under "sp_init_config", then requests a fresh copy over HTTP and parses it
 * when the string arrives. parseCfg is synchronized and ignores empty, malformed, non-zero-code or
 * body-less input. Only the network copy is written back to the cache. It alone drives the
 * long-connection start, the shelf menu switch, the exit intercept config, the uninstall shortcut
 * switch, the read-progress switch and the ad filter rules. Other fields are read from both
 * sources, and the network copy overwrites the values taken from the cache.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.NotificationApplyManager;
import com.torbedor.iReader.bookshelf.manager.ExitAppRecManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.AdSensitive;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallNotificationManager;
import com.torbedor.iReader.read.ui.FontDialog;
import com.torbedor.iReader.read.ui.MenuDialog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.ShelfMenuSwitchFetcher;
import com.torbedor.iReader.widget.DesktopShortcut;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器初始化配置，包括缓存和网络.
 */
public class APPInitConfig {
    private static final String TAG = "app_InitConfig";
    /**
     * 邀请规则
     */
    private static final int FLAG_INVITE_RULE = 1 << 1;
    /**
     * Filled only from a network config by parseAdFilterRule. getAdSensitiveList returns this same
     * list object, so holders of it see it cleared and refilled.
     */
    private static final List<AdSensitive> AD_SENSITIVE_LIST = new ArrayList<AdSensitive>();
    /**
     * 继续阅读类型，默认为1.
     */
    private static int mContinueReadType = 1;
    /**
     * 金币开关，默认为开.
     */
    private static int mGoldSwitch = 1;
    /**
     * Stays 0 until a config containing "ttsOnline" is parsed.
     */
    private static int mTTSModeType = 0;
    /**
     * Null until a config with a non-empty inviteRule is parsed; each element holds one rule's
     * strings in JSON order.
     */
    private static List<String[]> sInviteRule;
    /**
     * Bit set. FLAG_INVITE_RULE (value 2) is OR-ed in whenever a non-empty inviteRule is parsed,
     * and nothing here clears it.
     */
    private static int sFlag;
    /**
     * Written only when parseCfg handles a network config and read by isConnect, so it is false
     * after a cache-only parse.
     */
    private static volatile boolean sSwitchWeepAlive;
    /**
     * Null means not loaded yet; getReadProgressIssueSwitch fills it from SPHelper on first use.
     */
    public static Boolean readProgressIssueSwitch = null;

    public static List<AdSensitive> getAdSensitiveList() {
        return AD_SENSITIVE_LIST;
    }

    public static List<String[]> getInviteRuleCfg() {
        return sInviteRule;
    }

    public static boolean getReadProgressIssueSwitch() {
        // The first call loads the stored value, defaulting to true when none was saved; later
        // calls return the cached Boolean.
        if (readProgressIssueSwitch == null) {
            readProgressIssueSwitch = SPHelper.getInstance().getBoolean(CONSTANT.SP_KEY_READ_PROGRESS_ISSUE_SWITCH, true);
        }
        return readProgressIssueSwitch;
    }

    public static int getTTSModeType() {
        return mTTSModeType;
    }

    public static void init() {
        // The cache is parsed first so values are available before the network reply, which then
        // overwrites them.
        initCache();
        initNet();
    }

    private static void initCache() {
        parseCfg(SPHelper.getInstance().getString("sp_init_config", null), false);
    }

    private static void initNet() {
        String u = PluginRely.getUserName();
        Map<String, String> map = new HashMap<>();
        map.put("usr", u);
        // Sign parameters are added to the map before it becomes the query string, so they are
        // part of the requested URL.
        PluginRely.addSignParam(map);
        LOG.E("sign_check", "initNet - usr:" + u);
        final String url = PluginRely.appendURLParam(URL.URL_INIT_CONFIG + Util.getUrledParamStr(map, ""), false, false);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                // Only a finished string response is parsed; any other event leaves the cached
                // values in place.
                if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    parseCfg(obj.toString(), true);
                    afterParseNetCfg();
                }
            }
        });

        LOG.E("sign_check", "initNet - before - url:" + url);
        // 校验并修正 URL
        String initConfigUrlNew = UrlValidator.INSTANCE.validateAndModifyUrl(url, u);
        LOG.E("sign_check", "initNet - after - url:" + initConfigUrlNew);
        channel.getUrlString(initConfigUrlNew, 10, 1);
    }

    public static boolean isConnect() {
        return sSwitchWeepAlive;
    }

    public static boolean isContinueReadType() {
        return mContinueReadType == 1 ? true : false;
    }

    public static boolean isGoldSwitch() {
        return mGoldSwitch == 1 ? true : false;
    }

    private static void parseAdFilterRule(JSONObject body) {
        try {
            // The list is cleared before the key check, so a network config without adFliterRule
            // empties it.
            AD_SENSITIVE_LIST.clear();
            boolean has = body.has("adFliterRule");
            if (!has) {
                return;
            }
            JSONArray jsonArray = body.optJSONArray("adFliterRule");
            if (jsonArray == null) {
                return;
            }
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // Entries that aren't JSON objects are skipped.
                if (object != null) {
                    AdSensitive sensitive = new AdSensitive(object);
                    AD_SENSITIVE_LIST.add(sensitive);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析配置数据并保存.
     *
     * @param isFromNet true：来自网络请求，false：来自初始化的缓存数据
     */
    private static synchronized void parseCfg(String cfgJson, boolean isFromNet) {
        // Each early return below leaves every current value untouched.
        if (TextUtils.isEmpty(cfgJson)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(cfgJson);
        } catch (JSONException e) {
            return;
        }
        int code = jsonObject.optInt("code");
        if (code != 0) {
            return;
        }
        JSONObject body = jsonObject.optJSONObject("body");
        if (body == null) {
            return;
        }

        JSONArray inviteArray = body.optJSONArray("inviteRule");
        // An absent or empty inviteRule keeps the previous rules; a non-empty one replaces them
        // all.
        if (inviteArray != null && inviteArray.length() > 0) {
            int length;
            if (sInviteRule == null) {
                sInviteRule = new ArrayList<String[]>();
            } else {
                sInviteRule.clear();
            }
            length = inviteArray.length();
            JSONArray temp;
            String element;
            int arrayLength;
            int j;
            for (int i = 0; i < length; i++) {
                temp = inviteArray.optJSONArray(i);
                // Empty entries and entries that aren't arrays are skipped. For example,
                // [["a","b"],[],"x"] yields one rule {"a","b"}.
                if (temp != null && temp.length() > 0) {
                    arrayLength = temp.length();
                    String[] objs = new String[arrayLength];
                    for (j = 0; j < arrayLength; j++) {
                        element = temp.optString(j);
                        objs[j] = element;
                    }
                    sInviteRule.add(objs);
                }
            }
            sFlag |= FLAG_INVITE_RULE;
        }
        // optInt gives 0 when readBookType is missing, which makes isContinueReadType false; only
        // 1 makes it true.
        mContinueReadType = body.optInt("readBookType");
        LOG.E("ZYStateRecover", (isFromNet ? "从服务端拿到最新的A/B模式：" : "从缓存拿到的A/B模式：") + mContinueReadType);
        if (isFromNet) {
            // A shelfGameSwitch above 0 turns the shelf menu switch on; a missing value gives 0,
            // which turns it off.
            ShelfMenuSwitchFetcher.setShelfMenuSwitch(body.optInt("shelfGameSwitch") > 0);
            // The raw network string is cached, so the next init() parses it again through the
            // cache path.
            SPHelper.getInstance().setString("sp_init_config", cfgJson);

            sSwitchWeepAlive = body.optBoolean("switchWeepAlive", false);
            int tacticReqInterval = body.optInt("tacticReqInterval", 0);
            int scheduleReqInterval = body.optInt("scheduleReqInterval", 0);
            // Both intervals are stored even when absent, in which case 0 is saved.
            SPHelperTemp.getInstance().setInt("init_config_tactic_req_interval", tacticReqInterval);
            SPHelperTemp.getInstance().setInt("init_config_schedule_req_interval", scheduleReqInterval);
            LOG.E("MQTT_" + TAG, "parseCfg: 长连接开关：" + sSwitchWeepAlive
                    + ",tacticReqInterval:" + tacticReqInterval
                    + ",scheduleReqInterval:" + scheduleReqInterval);

            //根据配置判断是否进行长连接初始化
            if (sSwitchWeepAlive) {
                //判断bookshelf是否已创建，若已创建则进行初始化
                if (ActivityBookShelf.isCreated) {
                    // The long connection starts here only if the bookshelf activity already
                    // exists; otherwise parseCfg does not start it.
                    LOG.E("MQTT_" + TAG, "parseCfg: ActivityBookShelf已创建-> onCreate, 执行长连接初始化");
                    //执行初始化--> 调用schedule（）接口
                    MqttHelper.Companion.init2schedule();
                } else {
                    LOG.E("MQTT_" + TAG, "parseCfg: ActivityBookShelf未创建-> onCreate, 不再执行长连接初始化");
                }

            }

        }
        String push = body.optString("push");
        if (PluginRely.isDebuggable()) {
            LOG.I("ReadNotificationManager", "配置信息：" + push);
        }
        if (!TextUtils.isEmpty(push)) {
            try {
                ReadRecallPushConfig config = JSON.parseObject(push, ReadRecallPushConfig.class);
                // An incrId of 0 counts as no push config, so any earlier config stays in place.
                if (config.getIncrId() != 0) {
                    ReadRecallNotificationManager.pushConfig = config;
                    ReadRecallNotificationManager.tryStartCountdown(true);
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "解析完成：" + ReadRecallNotificationManager.pushConfig.toString());
                    }
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "无配置信息");
                    }
                }
            } catch (Exception e) {
                // Parse errors are logged in debuggable builds only; otherwise they are dropped.
                if (PluginRely.isDebuggable()) {
                    LOG.W("ReadNotificationManager", "解析出错" + e.getMessage());
                }
            }
        }
        if (body.has("emojiConfig")) {
            ParagraphEmoji.parseEmojiConfig(body.optJSONArray("emojiConfig"));
        }
        if (body.has("goldSwitch")) {
            // goldSwitch changes only when the key is present, so a config without it keeps the
            // previous value, which starts at 1.
            mGoldSwitch = body.optInt("goldSwitch", 1);
        }

        if (isFromNet){
            // Ad filter rules come only from the network copy, so the list stays empty after a
            // cache-only parse.
            parseAdFilterRule(body);
        }

        if (body.has("ttsOnline")) {
            mTTSModeType = body.optInt("ttsOnline", 0);
        }
        if (body.has("touristText")) {
            try {
                // getInt and getString throw when a field is missing, and the catch ends the block
                // there. If "title" is missing, for example, time and nums are already updated
                // while title, text, subtext and links keep their old values.
                JSONObject object = body.optJSONObject("touristText");
                MenuDialog.touristTextTime = object.getInt("time");
                MenuDialog.touristTextNums = object.getInt("nums");
                MenuDialog.touristTextTitle = object.getString("title");
                MenuDialog.touristTextText = object.getString("text");
                MenuDialog.touristTextSubtext = object.getString("subtext");
                ArrayList<String> links = new ArrayList<>();
                JSONArray array = object.getJSONArray("links");
                for (int i = 0; i < array.length(); i++) {
                    links.add(array.optString(i));
                }
                MenuDialog.touristTextLinks = links;

                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText 解析完成：" + object.toString());
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText 解析失败：" + e);
                }
            }
        }

        if (body.has("touristText2")) {
            try {
                // Same all-required layout as touristText, written to FontDialog's fields, with
                // the same partial update when a field is missing.
                JSONObject object = body.optJSONObject("touristText2");
                FontDialog.touristText2Time = object.getInt("time");
                FontDialog.touristText2Nums = object.getInt("nums");
                FontDialog.touristText2Title = object.getString("title");
                FontDialog.touristText2Text = object.getString("text");
                FontDialog.touristText2Subtext = object.getString("subtext");
                ArrayList<String> links = new ArrayList<>();
                JSONArray array = object.getJSONArray("links");
                for (int i = 0; i < array.length(); i++) {
                    links.add(array.optString(i));
                }
                FontDialog.touristText2Links = links;

                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText2 解析完成：" + object.toString());
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("tryShowFreeReadEndDialog", " touristText2 解析失败：" + e);
                }
            }
        }

        if (isFromNet && body.has("quitPop")) {
            try {
                // All four intercept fields are required; if one is missing, the catch skips the
                // assignment and the fetch, so the previous interceptConfig stays.
                JSONObject object = body.optJSONObject("quitPop");
                ExitAppRecManager.InterceptConfig config = new ExitAppRecManager.InterceptConfig();
                config.minReadTime = object.getInt("minReadTime");
                config.maxReadTime = object.getInt("maxReadTime");
                config.interceptCount = object.getInt("interceptCount");
                config.interceptIntervalTime = object.getInt("interceptIntervalTime");
                ExitAppRecManager.interceptConfig = config;

                if (PluginRely.isDebuggable()) {
                    LOG.I("quitPop", " config 解析完成：" + config.toString());
                }

                // Runs only after the new interceptConfig has been set.
                ExitAppRecManager.checkAndFetchRecBooks();
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("quitPop", " config 解析失败：" + e);
                }
            }
        }


        if (isFromNet && body.has("unInstallComponentSwitch")) {
            // The shortcuts are refreshed right after the switch changes.
            DesktopShortcut.setUninstallSwitch(body.optBoolean("unInstallComponentSwitch"));
            DesktopShortcut.refreshShortcutsOnUiThread();
        }

        if (isFromNet && body.has("readProgressIssueSwitch")) {
            // optBoolean gives false when the value isn't a boolean or a "true"/"false" string.
            boolean readProgressIssueSwitch = body.optBoolean("readProgressIssueSwitch");
            setReadProgressIssueSwitch(readProgressIssueSwitch);
        }

        // Called on every parse that reaches this point, with isFromNet passed through.
        NotificationApplyManager.INSTANCE.init(body, isFromNet);
    }

    private static void afterParseNetCfg() {
    }

    /**
     * Updates the in-memory value and stores it, so getReadProgressIssueSwitch returns it after a
     * restart.
     */
    public static void setReadProgressIssueSwitch(Boolean readProgressIssueSwitch) {
        LOG.I(TAG, "setReadProgressIssueSwitch:" + readProgressIssueSwitch);
        APPInitConfig.readProgressIssueSwitch = readProgressIssueSwitch;
        SPHelper.getInstance().setBoolean(CONSTANT.SP_KEY_READ_PROGRESS_ISSUE_SWITCH, readProgressIssueSwitch);
    }

}
