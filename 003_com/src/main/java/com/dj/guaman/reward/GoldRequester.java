/*
 * Sends the gold-reward HTTP requests: fetching the gold configuration, a read task's status and a
 * task's draw time, and uploading earned coins. Each one puts the user name into a parameter map,
 * signs it, turns it into a query string, adds URL and box id parameters through PluginRely and
 * passes a listener; the listeners here treat event 0 as a network failure and event 5 as the
 * response text. fetchConfig and fetchDrawTime each keep a loading flag on the instance, so a
 * second call on the same object is ignored until the first reply arrives; fetchTaskStatus and
 * uploadGold have no such guard.
 */
package com.dj.guaman.reward;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.qinxian.SmBoxHolder;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldRequester {
   
    /**
     * Set while a fetchConfig request is pending; only events 0 and 5 clear it.
     */
    private boolean isConfigLoading;
    /**
     * Same guard for fetchDrawTime, likewise cleared by events 0 and 5.
     */
    private boolean isDrawTimeLoading;

    /**
     * Same value as the failure event 0 handled in the listeners below.
     */
    public static final int EVENT_ERROR = 0;
    /**
     * Sent as the type parameter by fetchTaskStatus.
     */
    public static final int TYPE_STATUS = 1;

    public interface StatusCallback {
        int ERROR_GENERIC = -1;
        int ERROR_NETWORK = -2;
        int ERROR_CANCELLED = -3;

        void onSuccess(String result);
        void onFail(int errCode, String errMsg);
    }

    /**
     * 拉取金币配置
     * @param type 配置类型
     * @param bundle
     * @param statusCallback 非阻塞回调，异步处理
     */
    public void fetchConfig(String type, final Bundle bundle, final StatusCallback statusCallback) {
        // A call while a request is still pending returns without invoking statusCallback.
        if (isConfigLoading)
            return;

        isConfigLoading = true;

        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("usr", PluginRely.getUserName());
        // Signing happens before type is appended, so type is not part of the signed map.
        PluginRely.addSignParam(nameValuePairs);

        String fetchurl = Util.getUrledParamStr(nameValuePairs, "usr");
        fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_CONFIG + fetchurl);

        fetchurl += "&type=" + type;
        LOG.I("Gold2", "fetchurl=" + PluginRely.appendURLParamAndBoxId(fetchurl));

        // The URL goes through appendURLParamAndBoxId once more here, on top of the call that
        // built it.
        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int type, Object jsonStringObject, Object... objects) {
                        switch (type) {
                            // On failure the flag is cleared and statusCallback is told.
                            case 0:
                                isConfigLoading = false;
                                if (statusCallback != null) {
                                    statusCallback.onFail(StatusCallback.ERROR_NETWORK, "网络错误");
                                }
                                return;
                            // The raw response text is handed to onSuccess unparsed, and the flag
                            // is cleared after the callback returns.
                            case 5:
                                if (statusCallback != null) {
                                    statusCallback.onSuccess((String)jsonStringObject);
                                }
                                isConfigLoading = false;
                                break;
                        }
                    }
                }, null);
    }
    
    public interface DrawTimeCallback {
        int ERROR_GENERIC = -1;
        int ERROR_NETWORK = -2;
        int ERROR_CANCELLED = -3;

        void onDrawTime(long drawTime);
        void onFail(int errCode, String errMsg);
    }
    
    /**
     * Signs with server time, has no loading guard, and leaves the reply to the caller's listener;
     * the task is identified by getInCrId() with type TYPE_STATUS.
     */
    public void fetchTaskStatus(ReadGoldTask task, PluginRely.IPluginHttpListener listener) {
        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("usr", PluginRely.getUserName());
        AccountHandler.signWithServerTime(nameValuePairs);
        
        String fetchurl = Util.getUrledParamStr(nameValuePairs, "usr");
        fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_STATUS + fetchurl);

        fetchurl += "&type=" + TYPE_STATUS + "&taskId=" + task.getInCrId();
        
        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), listener, null);
    }

    /**
     * 上传完成任务获得的金币
     * @param tasknd 任务
     * @param coin 金币数
     * @param subType 子类型
     * @param statusCallback 上传结果回调
     */
    public void uploadGold(GoldTasknd tasknd, int coin, int subType, final StatusCallback statusCallback) {
        String userName = Account.getInstance().getUserName();
        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("usr", userName);
        PluginRely.addSignParam(nameValuePairs);
        // type and subType are added after signing, so they are not in the signed map.
        nameValuePairs.put("type", String.valueOf(tasknd.getType()));
        nameValuePairs.put("subType", String.valueOf(subType));
        try {
            // The coins travel as JSON in the POST body, data={"incrId":groupId,"coin":coin}, not
            // in the query string.
            JSONObject data = new JSONObject();
            data.put("incrId", tasknd.getGroupId());
            data.put("coin", coin);
            String boxId = SmBoxHolder.getSmBoxId();
            // smboxid is sent only when a box id is available.
            if (!TextUtils.isEmpty(boxId)) {
                nameValuePairs.put("smboxid", boxId);
            }
            String uploadurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_PUSH
                    + Util.getUrledParamStr(nameValuePairs, "usr"));
            LOG.I("Gold2", "uploadurl=" + URL.appendURLParam(uploadurl) + "&data=" + data.toString());
            PluginRely.postUrlString(false, PluginRely.appendURLParam(uploadurl), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int type, Object jsonStringObject, Object... objects) {
                    switch (type) {
                        case 0:
                            if (statusCallback != null) {
                                statusCallback.onFail(StatusCallback.ERROR_NETWORK, "网络错误");
                            }
                            return;
                        case 5:
                            if (statusCallback != null) {
                                // The response string is passed on unparsed, and no flag is
                                // involved.
                                statusCallback.onSuccess((String) jsonStringObject);
                                LOG.I("Gold2", "upload result:" + jsonStringObject);
                            }
                            break;
                    }
                }
            }, null, "data=" + data.toString());
        } catch (Exception e) {
            // An exception while building the request is only logged; statusCallback is not called
            // then.
            LOG.e(e);
        }
    }
    
    public void fetchDrawTime(GoldTasknd tasknd, final DrawTimeCallback callback) {
        if (isDrawTimeLoading) {
            return;
        }
        
        // A null task returns without calling callback, and the check comes before the flag is
        // set, so the flag stays clear.
        if (tasknd == null) {
            return;
        }

        isDrawTimeLoading = true;
        
        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("usr", PluginRely.getUserName());
        AccountHandler.signWithServerTime(nameValuePairs);

        String fetchurl = Util.getUrledParamStr(nameValuePairs, "usr");
        fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_STATUS + fetchurl);

        // The task is identified here by its group id, and type comes from the task rather than
        // TYPE_STATUS.
        fetchurl += "&type=" + tasknd.getType() + "&taskId=" + tasknd.getGroupId();
        LOG.I("time_stamp_Gold2", "getDrawTime：fetchurl = " + fetchurl);

        PluginRely.getUrlString(true, false,
                PluginRely.appendURLParamAndBoxId(fetchurl), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int type, Object jsonStringObject, Object... objects) {
                switch (type) {
                    case 0:
                        LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: " + "error");
                        isDrawTimeLoading = false;
                        if (callback!=null) {
                            callback.onFail(GoldRequester.DrawTimeCallback.ERROR_NETWORK, "网络错误");
                        }
                        return;
                    case 5:
                        LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: " + jsonStringObject.toString());
                        // The flag is cleared before parsing, so onDrawTime or onFail may start
                        // another fetch.
                        isDrawTimeLoading = false;

                        // onDrawTime fires only when code is 0 and body has drawTime. Any other
                        // reply, or a parse error, calls onFail.
                        boolean delivered = false;
                        try {
                            JSONObject json = new JSONObject((String) jsonStringObject);
                            // optInt yields 0 when code is missing, so a reply with no code field
                            // is handled like code 0.
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                // E.g. {"code":0,"body":{"drawTime":1500}} calls onDrawTime(1500),
                                // while {"code":1} or a body without drawTime falls through to
                                // onFail with ERROR_GENERIC.
                                if (body != null && body.has("drawTime")) {
                                    delivered = true;
                                    if (callback != null) {
                                        callback.onDrawTime(body.optLong("drawTime"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!delivered && callback != null) {
                            callback.onFail(GoldRequester.DrawTimeCallback.ERROR_GENERIC, "数据错误");
                        }
                        break;
                }
            }
        }, null);
    }
}
