/*
 * Lazily created singleton that fetches floating-entry configuration and hands the book store or
 * bookshelf page at most one FloatItem. A request is answered at once from the cached floatList;
 * otherwise its callback is queued by target and a fetch chain starts, querying the challenge
 * endpoint first and falling back to the float configuration endpoint when the challenge has not
 * succeeded or the call fails. The loading flag keeps one chain running at a time; the chain's end
 * stores the list, answers every queued callback and empties the queue. An account change drops
 * the cache and both ready flags.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书城浮窗广告管理类(book store float ad manager)
 * 用于管理书城/书架浮窗广告的展示
 */
public class FloatAdManager {
    /**
     * Target strings serve both as keys in pendingCallbacks and as the showLocation value an item
     * must equal to be chosen for that page.
     */
    public static final String TARGET_BOOK_STORE = "target=BookStoreFragment";
    private static final String TARGET_BOOK_SHELF = "target=BookShelfFragment";

    /**
     * Shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static FloatAdManager instance = null;
    /**
     * Cache of the last completed fetch; null means nothing is cached, so the next request starts
     * a fetch, while an empty list still counts as cached and yields null matches.
     */
    private List<FloatItem> floatList;
    /**
     * Ready flags are only stored and read through the accessors here; the account callback resets
     * both to false.
     */
    private boolean storeReady;
    private boolean shelfReady;

    /**
     * True while a fetch chain is in flight, so further requests only queue their callback instead
     * of sending another request.
     */
    private boolean loading;

    private FloatAdManager() {
        // Field initializers run before the constructor body, so accountCallback is already built
        // when it is registered here.
        MineRely.addGlobalAccountChangeCallback(accountCallback);
    }

    private IAccountChangeCallback accountCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
            // Dropping floatList forces the next request to fetch again for the new account.
            setShelfReady(false);
            setStoreReady(false);
            floatList = null;
            return false;
        }
    };

    public static FloatAdManager getInstance() {
        if (instance == null) {
            instance = new FloatAdManager();
        }
        return instance;
    }

    /**
     * The callback runs synchronously when a list is cached, otherwise after the fetch chain
     * finishes.
     */
    public void requestShelfFloat(FloatCallback callback) {
        dispatchCallback(TARGET_BOOK_SHELF, callback);
    }

    public void setShelfReady(boolean shelfReady) {
        this.shelfReady = shelfReady;
    }

    public void setStoreReady(boolean storeReady) {
        this.storeReady = storeReady;
    }

    public boolean isShelfReady() {
        return shelfReady;
    }

    public boolean isStoreReady() {
        return storeReady;
    }

    public void requestStoreFloat(FloatCallback callback) {
        dispatchCallback(TARGET_BOOK_STORE, callback);
    }

    /**
     * 向各页面分发
     */
    private void dispatchCallback(String target, FloatCallback callback) {
        // A cached list answers immediately, even when no item matches, in which case onSuccess
        // receives null.
        if (this.floatList != null) {
            callback.onSuccess(findFloatForTarget(target));
        } else {
            // Keyed by target, so a second request for the same page before the fetch ends
            // replaces the earlier callback, which then never runs.
            pendingCallbacks.put(target, callback);
            // Returns without sending anything when a chain is already loading; the queued
            // callback is served when that chain completes.
            fetchChallengeInfo();
        }
    }

    private Map<String, FloatCallback> pendingCallbacks = new HashMap<>();

    /**
     * Scans in list order: a TYPE_SHELF item is returned for any target regardless of location;
     * otherwise the first item whose showLocation equals the target and passes isFloatShowable
     * wins. Returns null when nothing is cached or nothing matches.
     */
    private FloatItem findFloatForTarget(String target) {
        FloatItem find = null;
        if (floatList == null) {
            return find;
        }
        for (FloatItem element : floatList) {
            if (element.isTypeShelf()) {
                //挑战赛专用
                find = element;
                break;
            }
            if (target.equals(element.getShowLocation())) {
                if (isFloatShowable(element)) {
                    find = element;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * 此浮窗是否可以展示
     */
    private boolean isFloatShowable(FloatItem floatItem) {
        // Items placed on the shelf and items with showType 0 are always showable; any other item
        // is hidden once its short unique value appears in today's comma-separated shown list,
        // e.g. list "a1,b2" and short value "b2" gives false. A null short value never matches, so
        // such items stay showable.
        if (!TARGET_BOOK_SHELF.equals(floatItem.getShowLocation()) && floatItem.getShowType() != 0) {
            String shownEvents = AdUtil.getTodayEvent("sp_bookstore_float_today_show_event");
            if (!TextUtils.isEmpty(shownEvents)) {
                String[] arr = shownEvents.split(",");
                for (String event : arr) {
                    if (event.equals(floatItem.getShortUniqueValue())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * onSuccess may be passed null when no item fits the page or the float response was not a
     * success.
     */
    public interface FloatCallback {
        void onSuccess(FloatItem floatItem);

        void onFail(int errorCode, String msg);
    }

    /**
     * 先请求挑战赛配置接口,
     * 挑战赛成功则生成挑战赛浮窗并回调,
     * 否则再请求浮窗配置接口
     */
    private void fetchChallengeInfo() {

        // Guard that keeps at most one fetch chain in flight.
        if (loading) {
            return;
        }
        loading = true;
        PluginRely.IPluginHttpListener iPluginHttpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int eventCode, Object t, Object... objects) {
                // 0: 请求出错, 5: 请求完成
                switch (eventCode) {
                    // A failed challenge call falls through to the float configuration request,
                    // which then resets loading.
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        LOG.D("TimeChallengeView", "挑战赛请求：EVENT_ON_ERROR");
                        fetchFloatList();
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        try {
                            LOG.D("TimeChallengeView", "挑战赛接口请求返回：" + t);
                            // A null t throws here, and the catch below also falls back to
                            // fetchFloatList.
                            JSONObject json = new JSONObject(t.toString());
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject bodyObj = json.optJSONObject("body");
                                if (bodyObj != null) {
                                    // Missing fields default to -1 or an empty string before the
                                    // bean decides whether the challenge succeeded.
                                    int statusToday = bodyObj.optInt("status_today", -1);
                                    String prizePoolToday = bodyObj.optString("prize_pool_today", "");
                                    int readingTarget = bodyObj.optInt("reading_target", -1);
                                    String actUrl = bodyObj.optString("act_url", "");
                                    TimeChallengeBean bean = new TimeChallengeBean();
                                    bean.setActUrl(actUrl);
                                    bean.setChallengeStatus(statusToday);
                                    bean.setTargetTime(readingTarget);
                                    bean.setGoldNum(prizePoolToday);
                                    if (bean.isChallengeSucceeded()) {
                                        // This path never reaches fetchFloatList, so loading has
                                        // to be cleared here.
                                        loading = false;
                                        List<FloatItem> floats = new ArrayList<FloatItem>();
                                        // Synthetic item with only type, displayName and jumpUrl
                                        // set; being TYPE_SHELF, findFloatForTarget returns it for
                                        // every target.
                                        FloatItem challengeFloat = new FloatItem();
                                        //挑战赛专用
                                        challengeFloat.setType(FloatItem.TYPE_SHELF);
                                        challengeFloat.setDisplayName("瓜分" + bean.getFormattedGoldNum());
                                        //挑战赛成功时使用挑战赛接口返回的活动地址
                                        challengeFloat.setJumpUrl(bean.getActUrl());
                                        floats.add(challengeFloat);
                                        floatList = floats;

                                        //处理待处理的
                                        for (String target : pendingCallbacks.keySet()) {
                                            FloatCallback tmp = pendingCallbacks.get(target);
                                            if (tmp != null) {
                                                tmp.onSuccess(findFloatForTarget(target));
                                            }
                                        }
                                        //完毕后清空
                                        pendingCallbacks.clear();
                                        return;
                                    }
                                }
                            }
                            // Reached on a non-zero code, a missing body or an unsucceeded
                            // challenge, handing over to the float configuration request.
                            fetchFloatList();
                        } catch (Exception e) {
                            LOG.e(e);
                            //出错时改为请求浮窗配置接口
                            fetchFloatList();
                        }
                        break;
                }
            }
        };
        String userName = PluginRely.getUserName();
        Map<String, String> map = new HashMap<>();
        map.put("usr", userName);
        String url = PluginRely.appendURLParam(URL.URL_GET_CHALLENGE_INFO);
        AccountHandler.signWithQueryParams(url, map);
        PluginRely.getUrlString(false, url + "&" + Util.getUrledParamStr(map, "usr"), iPluginHttpListener, null);
    }

    /**
     * 浮窗配置接口的解析结果
     */
    public class FloatResult {
        public int code;
        public List<FloatItem> floats;
        public String message;
    }

    private FloatResult parseFloatResponse(String responseString) {
        FloatResult result = new FloatResult();
        try {
            JSONObject json = new JSONObject(responseString);
            result.code = json.optInt("code");
            if (result.code == 0) {
                JSONObject bodyJson = json.optJSONObject("body");
                // A missing body makes this line throw, which the catch turns into code -2.
                JSONArray floatJsonArray = bodyJson.optJSONArray("float");

                List<FloatItem> floats = new ArrayList<FloatItem>();

                // A missing float array yields an empty list, not null, so it is still cached.
                int len = null == floatJsonArray ? 0 : floatJsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject floatJson = floatJsonArray.getJSONObject(i);
                    FloatItem floatItem = new FloatItem();
                    // Every parsed item is TYPE_STORE, so only the challenge item takes the type
                    // shortcut in findFloatForTarget.
                    floatItem.setType(FloatItem.TYPE_STORE);
                    floatItem.setAdId(floatJson.optInt("adId"));
                    floatItem.setAdName(floatJson.optString("adName"));
                    floatItem.setId(floatJson.optInt("id"));
                    floatItem.setDisplayName(floatJson.optString("displayName"));
                    floatItem.setStartTime(floatJson.optLong("startTime"));
                    floatItem.setEndTime(floatJson.optLong("endTime"));
                    floatItem.setUniqueValue(floatJson.optString("uniqueValue"));
                    floatItem.setJumpUrl(floatJson.optString("jumpUrl"));
                    floatItem.setPicUrl(floatJson.optString("picUrl"));
                    floatItem.setShowLocation(floatJson.optString("showLocation"));
                    floatItem.setShowType(floatJson.optInt("showType"));
                    floatItem.setPopToFloating(floatJson.optInt("isPopToFloating"));
                    floatItem.setPopImage(floatJson.optString("popImage"));
                    floatItem.setWindowType(floatJson.optInt("windowType"));
                    floats.add(floatItem);
                }
                result.floats = floats;
            } else {
                result.message = json.optString("msg");
            }
        } catch (Exception e) {
            result.code = -2;
            result.message = "格式错误";
        }
        return result;
    }

    /**
     * Queries the float configuration with the user name, a sign parameter, today's shown list
     * under unique when non-empty, and the extra operate-float parameters, then stores the parsed
     * list and answers the queue.
     */
    private void fetchFloatList() {
        HttpChannel httpChannel = new HttpChannel();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramsMap);
        String uniqueStr = AdUtil.getTodayEvent("sp_bookstore_float_today_show_event");
        if (!TextUtils.isEmpty(uniqueStr)) {
            paramsMap.put("unique", uniqueStr);
        }
        HashMap<String, String> operateFloatMapParams = AdUtil.getOperateFloatMapParams();
        if (operateFloatMapParams != null) {
            paramsMap.putAll(operateFloatMapParams);
        }
        String url = URL.URL_OPERATE_FLOAT + "?" + Util.getSortedParamStr(paramsMap);
        url = PluginRely.appendURLParam(url);
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object msg) {
                // 0: 请求出错, 5: 请求完成
                if (eventCode == AbsHttpChannel.EVENT_ON_ERROR) {
                    // On error every queued callback gets onFail(-1, "") and floatList stays null,
                    // so the next request retries.
                    loading = false;
                    for (String target : pendingCallbacks.keySet()) {
                        FloatCallback tmp = pendingCallbacks.get(target);
                        if (tmp != null) {
                            tmp.onFail(-1, "");
                        }
                    }
                    pendingCallbacks.clear();
                } else if (eventCode == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    loading = false;
                    FloatResult actionResult = parseFloatResponse(String.valueOf(msg));
                    // A non-zero code or a parse failure leaves floats null, so callbacks get
                    // onSuccess(null) and nothing is cached.
                    floatList = actionResult.floats;
                    for (String target : pendingCallbacks.keySet()) {
                        FloatCallback tmp = pendingCallbacks.get(target);
                        if (tmp != null) {
                            tmp.onSuccess(findFloatForTarget(target));
                        }
                    }
                    pendingCallbacks.clear();
                }
            }
        });
        httpChannel.getUrlString(URL.appendURLParam(url));
    }

}
