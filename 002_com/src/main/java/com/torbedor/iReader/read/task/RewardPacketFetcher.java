/*
 * Sends three signed requests around a reading-page reward. reportPacket and receiveReward report
 * their outcome through ActionCallback, and queryStatus stores the server's num and time in the
 * shared static rewardStatus before passing it to QueryCallback. Each method first checks
 * PluginRely.getNetTypeImmediately, and when it returns -1 it calls onFail with -1 and sends
 * nothing. Only queryStatus is guarded against overlapping calls, through the static requesting
 * flag.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.dj.qinxian.SmBoxHolder;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页红包
 */
public class RewardPacketFetcher {
    private static final String TAG = "AlipayPacketReportFetch";
    /**
     * Created lazily by getInstance, but the class keeps its state in static fields, so every
     * caller shares rewardStatus and requesting.
     */
    private static RewardPacketFetcher instance;
    /**
     * Reused across queries: each successful query overwrites num and time on the same object, so
     * callers holding it see later values.
     */
    public static RewardStatusBean rewardStatus;
    /**
     * Set by queryStatus before its network check, and cleared on the no-network path and on tags
     * 5 and 0.
     */
    private static boolean requesting; //正在请求中

    public static RewardPacketFetcher getInstance() {
        if (instance == null) {
            instance = new RewardPacketFetcher();
        }
        return instance;
    }

    /* 上报红包组件数据*/
    public void reportPacket(String id, String position, ActionCallback callback) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onFail(-1, "网络不可用，上报失败");
            }
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", Account.getInstance().getUserName());
        // Unlike queryStatus and receiveReward, this method adds the sign parameter before id and
        // position are put into the map.
        PluginRely.addSignParam(paramsMap);
        paramsMap.put("id", id);
        paramsMap.put("position", position);

        // Util.getSortedParamStr turns the map into the query string, and appendURLParamAndBoxId
        // finishes the URL here, where the other two requests use appendURLParam.
        String url = URL.URL_REWARD_VIDEO_REPORT + Util.getSortedParamStr(paramsMap);
        // Passes two leading booleans, true then false, where the other two requests pass a single
        // false.
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int tag, Object msg, Object... extra) {
                        switch (tag) {
                            case 5: // 请求成功
                                String strResponse = String.valueOf(msg);
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(TAG, "上报返回：" + strResponse);
                                }
                                // An empty response reaches no callback at all, so the caller
                                // hears nothing for it.
                                if (!TextUtils.isEmpty(strResponse)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(strResponse);
                                        int code = jsonObject.optInt("code");
                                        // optInt yields 0 when code is absent, so a JSON object
                                        // without code counts as success; any other code is
                                        // forwarded unchanged along with the server's msg.
                                        if (code == 0) {
                                            if (callback != null) {
                                                callback.onLoadSuccess();
                                            }
                                        } else {
                                            String message = jsonObject.optString("msg");
                                            if (callback != null) {
                                                callback.onFail(code, message);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 0: // 请求失败
                                if (callback != null) {
                                    // A null msg becomes an empty string, so onFail always
                                    // receives a non-null message.
                                    String failData = "";
                                    if (msg != null) {
                                        failData = String.valueOf(msg);
                                    }
                                    callback.onFail(-1, failData);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
    }

    /* 查询红包状态*/
    public void queryStatus(String id, String position, QueryCallback callback) {
        // A second call while one is in flight is dropped without calling its callback.
        if (requesting) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "正在请求，不再重复请求");
            }
            return;
        }
        // Set before the network check, so that early-return path must clear it again, as it does
        // below.
        requesting = true;

        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onFail(-1, "网络不可用，查询状态失败");
            }
            requesting = false;
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", Account.getInstance().getUserName());
        paramsMap.put("id", id);
        paramsMap.put("position", position);
        // Signed after usr, id and position are in the map, as in receiveReward.
        PluginRely.addSignParam(paramsMap);
        String url = URL.VIDEO_STATUS + Util.getSortedParamStr(paramsMap);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int tag, Object msg, Object... extra) {
                        switch (tag) {
                            case 5: // 请求成功
                                // Cleared before parsing, so a parse error cannot leave the flag
                                // stuck.
                                requesting = false;
                                String strResponse = String.valueOf(msg);
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(TAG, "查询状态返回：" + strResponse);
                                }
                                if (!TextUtils.isEmpty(strResponse)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(strResponse);
                                        int code = jsonObject.optInt("code");
                                        if (code == 0) {
                                            // body is itself a JSON string that gets parsed a
                                            // second time. optString gives an empty string when
                                            // body is missing, which makes new JSONObject throw,
                                            // and the catch below swallows that without a
                                            // callback.
                                            String body = jsonObject.optString("body");
                                            if (rewardStatus == null) {
                                                rewardStatus = new RewardStatusBean();
                                            }
                                            JSONObject bodyObj = new JSONObject(body);
                                            // A missing num or time field is stored as 0.
                                            rewardStatus.setNum(bodyObj.optInt("num"));
                                            rewardStatus.setTime(bodyObj.optLong("time"));
                                            if (callback != null && rewardStatus != null) {
                                                callback.onStatus(rewardStatus);
                                            }
                                        } else {
                                            String message = jsonObject.optString("msg");
                                            if (callback != null) {
                                                // The server's code is replaced by -1 here, whereas
                                                // the other two requests forward it.
                                                callback.onFail(-1, message);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 0: // 请求失败
                                requesting = false;
                                if (callback != null) {
                                    String failData = "";
                                    if (msg != null) {
                                        failData = String.valueOf(msg);
                                    }
                                    callback.onFail(-1, failData);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
    }

    /* 领取奖励*/
    public void receiveReward(String id, String position, ActionCallback callback) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onFail(-1, "网络不可用，上报失败");
            }
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", Account.getInstance().getUserName());
        paramsMap.put("id", id);
        paramsMap.put("position", position);
        // itemId is always sent as the fixed value 0.
        paramsMap.put("itemId", "0");
        PluginRely.addSignParam(paramsMap);

        // smboxid is put after addSignParam has run, and only when SmBoxHolder returns a non-empty
        // id.
        String smboxid = SmBoxHolder.getSmBoxId();
        if (!TextUtils.isEmpty(smboxid)) {
            paramsMap.put("smboxid", smboxid);
        }

        String url = URL.VIDEO_WITHDRAWAL + Util.getSortedParamStr(paramsMap);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int tag, Object msg, Object... extra) {
                        switch (tag) {
                            case 5: // 请求成功
                                String strResponse = String.valueOf(msg);
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(TAG, "领取返回：" + strResponse);
                                }
                                if (!TextUtils.isEmpty(strResponse)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(strResponse);
                                        int code = jsonObject.optInt("code");
                                        // As in reportPacket, a missing code reads as 0 and is
                                        // treated as success.
                                        if (code == 0) {
                                            if (callback != null) {
                                                callback.onLoadSuccess();
                                            }
                                        } else {
                                            String message = jsonObject.optString("msg");
                                            if (callback != null) {
                                                callback.onFail(code, message);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON is only printed, leaving the caller
                                        // without a callback.
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 0: // 请求失败
                                if (callback != null) {
                                    String failData = "";
                                    if (msg != null) {
                                        failData = String.valueOf(msg);
                                    }
                                    callback.onFail(-1, failData);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
    }

    /**
     * onFail gets -1 for no network or a transport failure, and otherwise the code from the
     * response.
     */
    public interface ActionCallback {
        void onLoadSuccess();

        void onFail(int code, String message);
    }

    /**
     * onStatus receives the shared static rewardStatus itself, and onFail always gets -1.
     */
    public interface QueryCallback {
        void onStatus(RewardStatusBean rewardStatus);

        void onFail(int code, String message);
    }
}
