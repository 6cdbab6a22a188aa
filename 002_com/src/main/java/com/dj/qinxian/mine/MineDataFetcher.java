/*
 * Loads the profile-tab data for the current account and delivers it to a Callback2 as a UserData.
 * fetch first replays any cached response from disk, then sends the signed, URL-encoded account
 * parameters to myTabUrl. The HttpChannel reports back through onHttpEvent on this object. A
 * successful network parse is written to the cache on a new thread, so the callback can get
 * onSuccess twice per fetch, once from cache and once from the network. The loading flag blocks
 * overlapping fetches until a result clears it.
 */
package com.dj.qinxian.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.dj.qinxian.account.UserData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineDataFetcher implements OnHttpEventListener {
    private static final String TAG = "MineDataFetcher";
    private Callback2 callback;
    private HttpChannel channel;
    private boolean loading;
    /**
     * Static, so every fetcher serializes its writes to the shared cache file.
     */
    private static Object CACHE_LOCK = new Object();

    public MineDataFetcher(Callback2 callback) { this.callback = callback;}

    private String getCachePath() {
        // The file name is the hash code of the converted request URL, so the same URL always maps
        // to the same cache file.
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.myTabUrl)).hashCode();
    }

    private void saveCache(final String path, final String content) {
        new  Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(CACHE_LOCK) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        }).start();
    }

    /**
     * cache true marks replayed disk data: it is not saved again, and a parse failure is not
     * reported through onFail.
     */
    private boolean parseResponse(String json, boolean cache) {
        LOG.D(TAG, "parseResponse json  "+json);

        try {
            UserData userData = new UserData(json);
            callback.onSuccess(userData);
            if (!cache) {
                saveCache(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            if (!cache) {
                callback.onFail(e);
            }
        }

        return false;

    }

    @Override
    public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object param) {
        switch (msgType) {
            // 请求出错
            case AbsHttpChannel.EVENT_ON_ERROR:
                loading = false;
                callback.onFail(new NetworkErrorException());
                break;

            // 请求完成
            case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                loading = false;
                parseResponse((String) param, false);
                break;
        }
    }

    public void loadCache() {
        String json = FILE.read(getCachePath());
        if(!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    public void fetch() {
        // Returns silently while a request is outstanding; loading is cleared only by an error or
        // finish event or by the encoding failure below.
        if (loading) {
            return;
        }
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountHandler.signWithAccount(params);

        String text = Util.getUrledParamStr(params);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);
        try {
            // The cache is read synchronously on the calling thread before the request is sent.
            loadCache();
            channel.getUrlString(URL.appendURLParamNoSign(MineUrls.myTabUrl), text.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + text);
        } catch (UnsupportedEncodingException e) {
            loading = false;
            e.printStackTrace();
            callback.onFail(e);
        }
    }

    public interface Callback2 {
        void onSuccess(UserData userData);

        void onFail(Exception e);
    }
}
