/*
 * Loads the "mine" tab data. fetch first replays the cached JSON from a file named after the
 * request URL's hash, then posts a signed request; onHttpEvent receives the reply and parses it.
 * The callback can therefore get onInfoLoaded twice, first from cache and then from the network.
 * The fetching flag blocks overlapping requests until an error or data event clears it.
 */
package com.dj.guaman.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.dj.guaman.minemodel.MineInfo;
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

    public interface Callback2 {
        void onInfoLoaded(MineInfo info);

        void onFail(Exception ex);
    }

    private boolean fetching;
    private HttpChannel httpChannel;
    private Callback2 callback;

    public MineDataFetcher(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Only network JSON that parses is written to the cache, so a bad reply never replaces a good
     * cached copy; cache parse failures are silent.
     */
    private boolean parseResponse(String json, boolean fromCache) {
        LOG.D(TAG, "parseResponse json  " + json);
        try {
            MineInfo info = new MineInfo(json);
            callback.onInfoLoaded(info);
            if (!fromCache) {
                saveToFile(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            if (!fromCache) {
                callback.onFail(e);
            }
            return false;
        }
    }

    /**
     * Static, so writes from every fetcher instance to the cache file are serialized.
     */
    private static Object lock = new Object();

    private void saveToFile(final String path, final String content) {

        // The write runs on its own thread so the HTTP callback is not blocked by disk I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        }).start();
    }

    private String getCachePath() {
        // The same URL always maps to the same file name; hashCode may be negative, giving a
        // leading minus sign in the name.
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.myTabUrl)).hashCode();
    }

    public void fetch() {
        if (fetching) {
            return;
        }
        fetching = true;

        Map<String, String> param = new HashMap<>();
        // The user name is signed together with the account so the server can check the request.
        param.put("usr", Account.getInstance().getUserName());

        AccountHandler.signWithAccount(param);

        String in = Util.getUrledParamStr(param);

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(this);

        try {
            // Cache is parsed synchronously before the request is sent, so cached data reaches the
            // callback first.
            loadCache();
            httpChannel.getUrlString(URL.appendURLParamNoSign(MineUrls.myTabUrl), in.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + in);

        } catch (UnsupportedEncodingException e) {
            // Resets the flag because no HTTP event will arrive to clear it.
            fetching = false;
            e.printStackTrace();
            callback.onFail(e);
        }
    }

    public void loadCache() {
        String json = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int state, Object param) {

        // 0: connection error, 5: response data received
        switch (state) {
            // States other than these leave fetching set, so later fetch calls are ignored until
            // one of them arrives.
            case 0:
                fetching = false;
                callback.onFail(new NetworkErrorException());
                break;
            case 5:
                fetching = false;
                parseResponse((String) param, false);
                break;
        }
    }
}
