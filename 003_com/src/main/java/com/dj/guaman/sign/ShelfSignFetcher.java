/*
 * Fetches bookshelf sign-in data for the current account and turns the JSON reply into a SignInfo.
 * requestSignData stores the callback and starts a GZip GET, and both cache hits and success
 * events go through parseResponse. On code "0", parseResponse replaces the held signInfo and
 * notifies the callback. HttpEventForwarder then passes success and error events on to any
 * listener set with setEventListener. The callback and the listener are single fields, so a later
 * request or setter replaces the earlier one.
 */
package com.dj.guaman.sign;

import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlValidator;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架签到数据获取器
 */
public class ShelfSignFetcher {
    private static final String TAG = "ShelfSignFetcher";
    
    private OnHttpEventListener eventListener;
    /**
     * Starts as an empty SignInfo, and parseSignInfo either returns a new object or throws, so
     * getSignInfo never returns null.
     */
    private SignInfo signInfo = new SignInfo();
    private SignInfoCallback callback;

    private OnHttpCacheAvailableListener cacheListener = new OnHttpCacheAvailableListener() {

        // Cached content is parsed exactly like a fresh reply, and true is returned for every
        // input whether or not parsing succeeded.
        @Override
        public boolean isCacheAvailable(String content) {
            parseResponse(content);
            return true;
        }

    };
    
    /**
     * 解析响应数据
     */
    private void parseResponse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            String code = json.optString("code");
            String msg = json.optString("msg");
            // Code "0" means success. Any other code except "53001" shows msg as a toast, and
            // "53001" is ignored silently. A missing code reads as an empty string, so it also
            // toasts.
            if ("0".equals(code)) {
                JSONObject body = json.getJSONObject("body");
                if (body != null) {
                    signInfo = parseSignInfo(body);
                    if (callback != null) {
                        callback.onSignInfoLoaded(signInfo);
                    }
                }
            } else if (!"53001".equals(code)) {
                APP.showToast(msg);
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }
    
    /**
     * 解析签到信息
     */
    private SignInfo parseSignInfo(JSONObject json) throws JSONException {
        // The "sign" and "read" objects, and "time" inside "read", are required: if any is
        // missing, a JSONException drops the whole reply. All other fields fall back to empty
        // strings or 0.
        JSONObject signObj = json.getJSONObject("sign");
        String buttonName = json.optString("buttonNameNew");
        int isSigned = signObj.optInt("isSigned");
        String desc = signObj.optString("desc");
        String desc2 = signObj.optString("desc2");
        String signUrl = signObj.optString("url");
        int status = signObj.optInt("status");
        int jumpType = signObj.optInt("jumpType");
        int unclaimedCoin = json.optInt("unclaimedCoin");
        
        JSONObject read = json.getJSONObject("read");
        int time = read.getInt("time");
        
        SignInfo info = new SignInfo();
        info.buttonName = buttonName;
        // Only the value 1 counts as signed; 0, 2 or a missing field all give false.
        info.isSigned = isSigned == 1;
        info.desc = desc;
        info.url = signUrl;
        info.time = time;
        info.subDesc = desc2;
        info.status = status;
        info.jumpType = jumpType;
        info.unclaimedCoin = unclaimedCoin;
        
        // 解析金币信息
        JSONObject goldObj = json.optJSONObject("gold");
        // Gold fields are filled only for a non-empty "gold" object; otherwise they keep the
        // defaults false, 0 and null.
        if (goldObj != null && goldObj.length() > 0) {
            info.isShow = goldObj.optInt("isShow") == 1;
            info.goldAmount = goldObj.optInt("goldAmount");
            info.goldAmountText = goldObj.optString("goldAmountText");
            info.goldText = goldObj.optString("goldText");
            info.goldUrl = goldObj.optString("url");
        }
        
        // 解析按钮信息
        JSONArray buttonArr = json.optJSONArray("button");
        if (buttonArr != null && buttonArr.length() > 0) {
            for (int i = 0; i < buttonArr.length(); i++) {
                SignInfo.SignButton button = info.new SignButton();
                // Each element must be a JSON object; a string or number element makes this cast
                // throw, and the catch in parseResponse logs it.
                JSONObject obj = (JSONObject) buttonArr.get(i);
                button.num = obj.optString("num");
                button.type = obj.optString("type");
                button.name = obj.optString("name");
                info.buttons.add(button);
            }
        }
        
        return info;
    }
    
    public OnHttpEventListener getEventListener() {
        return eventListener;
    }
    
    public SignInfo getSignInfo() {
        return signInfo;
    }
    
    public void requestSignData(SignInfoCallback cb, boolean isNightMode) {
        HttpChannel ch = new HttpChannel();
        ch.enableGZip();
        // The callback is stored before the request starts. A second call overwrites it, so the
        // reply to the first request reaches the newer callback.
        callback = cb;
        Map<String, String> params = new HashMap<String, String>();
        String usr = Account.getInstance().getUserName();
        ch.setOnHttpEventListener(new HttpEventForwarder());
        params.put("usr", usr);
        AccountHandler.signWithHash(params);
        // needGold and aaid are appended as raw text after signWithHash has run, so they are not
        // among the params that call received.
        String urlParam = Util.getUrledParamStr(params);
        if (MultiPackageUtil.isSpeed()) {
            urlParam += "&needGold=1";
        }
        urlParam += "&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext());
        ch.setOnHttpCacheAvailableListener(cacheListener);
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "run" + " - usr:" + usr);
        }
        String url = URL.appendURLParam(URL.URL_SIGN_DATA + urlParam, false, false);
        LOG.E("sign_check", "initNet - before - url:" + url);
        url = UrlValidator.INSTANCE.validateAndModifyUrl(url, usr);
        LOG.E("sign_check", "initNet - after - url:" + url);
        ch.getUrlString(url);
    }
    
    /**
     * 设置事件监听器
     */
    public void setEventListener(OnHttpEventListener listener) {
        this.eventListener = listener;
    }
    
    /**
     * HTTP事件转发器
     */
    private class HttpEventForwarder implements OnHttpEventListener {

        @Override
        public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
            // 0: 请求出错, 5: 请求成功
            if (event != 0) {
                if (event == 5) {
                    if (data != null) {
                        String str = (String) data;
                        LOG.D("readTimeHelper", "request  :  " + str);
                        // The body is parsed before forwarding, so signInfo and the callback are
                        // updated before eventListener hears event 5.
                        parseResponse(str);
                    } else {
                        LOG.D("readTimeHelper", "request  ok  data is null  ");
                    }
                    if (eventListener != null) {
                        eventListener.onHttpEvent(ch, event, data);
                    }
                }
            } else {
                LOG.D("readTimeHelper", "request  HTTP.EVENT_ON_ERROR  ");
                if (eventListener != null) {
                    eventListener.onHttpEvent(ch, event, data);
                }
            }
        }
    }
}
