/*
 * Requests the user's sign-in and reading-reward data over HTTP, parses the JSON into a SignInfo
 * and hands it to a SignFetchCallback. requestSignData builds a signed URL and starts the request.
 * Both the cache listener and ResponseListener pass response text to handleResponse, which keeps
 * the latest result in signInfo and notifies the stored callback. An optional external listener
 * also receives the raw finish and error events.
 */
package com.dj.qinxian.qXqNNNXq;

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

public class SignFetcher {

    private static final String TAG = "ShelfSignFetcher";

    public SignFetcher() {
    }

    public void setExternalListener(OnHttpEventListener listener) {
        this.externalListener = listener;
    }

    public void requestSignData(SignFetchCallback callback, boolean flag) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.enableGZip();
        // The callback is kept in a field, so a later request replaces the callback from an
        // earlier call.
        this.callback = callback;
        Map<String, String> p = new HashMap<String, String>();
        String userName = Account.getInstance().getUserName();
        httpChannel.setOnHttpEventListener(new ResponseListener());
        p.put("usr", userName);
        // Only usr is in the map when it is signed; needGold and aaid are appended to the query
        // string afterwards.
        AccountHandler.signWithHash(p);
        String params = Util.getUrledParamStr(p);
        if (MultiPackageUtil.isSpeed()) {
            params = params + "&needGold=1";
        }
        params = params + "&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext());
        // Cached data also goes through handleResponse, so the callback can be invoked for a
        // cached response as well as for the fresh one.
        httpChannel.setOnHttpCacheAvailableListener(cacheListener);
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "run - usr:" + userName);
        }
        String url = URL.appendURLParam(URL.URL_SIGN_DATA + params, false, false);
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "initNet - before - url:" + url);
        }
        // The request uses the URL returned by the validator for this user, not the one built
        // above.
        url = UrlValidator.INSTANCE.validateAndModifyUrl(url, userName);
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "initNet - after - url:" + url);
        }
        httpChannel.getUrlString(url);
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public OnHttpEventListener getExternalListener() {
        return externalListener;
    }

    /**
     * Code "0" parses body and notifies the callback, code "53001" is ignored, and any other code
     * shows msg as a toast. Any failure while parsing is only logged and leaves signInfo
     * unchanged.
     */
    private void handleResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            String code = root.optString("code");
            String msg = root.optString("msg");
            if ("0".equals(code)) {
                JSONObject body = root.getJSONObject("body");
                if (body != null) {
                    signInfo = parseSignInfo(body);
                    if (callback != null) {
                        callback.onSignFetched(signInfo);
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
     * sign, read and read.time are required, and getJSONObject or getInt throws JSONException when
     * one is missing. The other fields use opt defaults of 0 or an empty string. signed is true
     * only for isSigned == 1, and buttonNameNew is read from body, not from sign.
     */
    private SignInfo parseSignInfo(JSONObject body) throws JSONException {
        JSONObject sign = body.getJSONObject("sign");
        String signBtnName = body.optString("buttonNameNew");
        int isSign = sign.optInt("isSigned");
        String desc = sign.optString("desc");
        String subDesc = sign.optString("desc2");
        String url = sign.optString("url");
        int status = sign.optInt("status");
        int jumpType = sign.optInt("jumpType");
        int unclaimedCoin = body.optInt("unclaimedCoin");

        JSONObject readInfo = body.getJSONObject("read");
        int readTime = readInfo.getInt("time");

        JSONObject goldObject = body.optJSONObject("gold");
        SignInfo curSignInfo = new SignInfo();
        curSignInfo.buttonName = signBtnName;
        curSignInfo.signed = isSign == 1;
        curSignInfo.desc = desc;
        curSignInfo.url = url;
        curSignInfo.readTime = readTime;
        curSignInfo.subDesc = subDesc;
        curSignInfo.status = status;
        curSignInfo.jumpType = jumpType;
        curSignInfo.unclaimedCoin = unclaimedCoin;
        // Without a non-empty gold object, the gold fields keep their defaults, so goldVisible
        // stays false.
        if (goldObject != null && goldObject.length() > 0) {
            curSignInfo.goldVisible = goldObject.optInt("isShow") == 1;
            curSignInfo.goldAmount = goldObject.optInt("goldAmount");
            curSignInfo.goldAmountText = goldObject.optString("goldAmountText");
            curSignInfo.goldText = goldObject.optString("goldText");
            curSignInfo.goldUrl = goldObject.optString("url");
        }

        JSONArray array = body.optJSONArray("button");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                SignInfo.SignButton button = curSignInfo.new SignButton();
                // A button element that is not a JSON object throws ClassCastException. The catch
                // in handleResponse swallows it, and the whole result is dropped.
                JSONObject object = (JSONObject) array.get(i);
                button.num = object.optString("num");
                button.type = object.optString("type");
                button.name = object.optString("name");
                curSignInfo.buttons.add(button);
            }
        }

        return curSignInfo;
    }

    private SignFetchCallback callback;
    /**
     * Starts as an empty SignInfo, so getSignInfo never returns null, even before any response.
     */
    private SignInfo signInfo = new SignInfo();
    private OnHttpEventListener externalListener;
    private OnHttpCacheAvailableListener cacheListener = new OnHttpCacheAvailableListener() {
        @Override
        public boolean isCacheAvailable(String data) {
            handleResponse(data);
            return true;
        }
    };

    /**
     * Handles only the string-finish and error events and ignores others. On finish the response
     * is parsed before the external listener is called, so that listener sees an updated signInfo.
     * On error only the external listener is told.
     */
    private class ResponseListener implements OnHttpEventListener {
        @Override
        public void onHttpEvent(AbsHttpChannel httpConvert, int eventCode, Object inner) {
            switch (eventCode) {
                case AbsHttpChannel.EVENT_ON_FINISH_STRING: // 请求成功
                    if (inner != null) {
                        String response = (String) inner;
                        LOG.D("readTimeHelper", "request  :  " + response);
                        handleResponse(response);
                    } else {
                        LOG.D("readTimeHelper", "request  ok  data is null  ");
                    }
                    if (externalListener != null) {
                        externalListener.onHttpEvent(httpConvert, eventCode, inner);
                    }
                    break;
                case AbsHttpChannel.EVENT_ON_ERROR: // 请求出错
                    LOG.D("readTimeHelper", "request  HTTP.EVENT_ON_ERROR  ");
                    if (externalListener != null) {
                        externalListener.onHttpEvent(httpConvert, eventCode, inner);
                    }
                    break;
            }

        }
    }

}
