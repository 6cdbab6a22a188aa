/*
 * Holds a SignFetcher created at construction and the most recent ConfigCallback. loadConfig hands
 * its callback to setCallback with request code 1006, and notifyFail later delivers an error to
 * the stored callback on the UI thread. reportError sends a request url and network result as a
 * custom error report under the name read_task_status.
 */
package com.dj.guaman.reward;

import com.dj.qinxian.qXqNNNXq.SignFetcher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;

import java.util.HashMap;
import java.util.List;

public class ReadTaskLoader {
    private SignFetcher configSource;
    /**
     * Replaced by each loadConfig or setCallback call, so only the latest callback receives
     * failures.
     */
    private ConfigCallback callback;
    
    public interface ConfigCallback {
        void onFail(int errCode, String errMsg);

        void onSuccess(List<ConfigItem> list);
    }
    
    public ReadTaskLoader() {
        configSource = new SignFetcher();
    }
    
    public void loadConfig(final String buid, final ConfigCallback callback) {
        setCallback(buid, 1006, callback);
    }
    
    private void notifyFail(final int errCode, final String errMsg) {
        // The callback field is read when the runnable runs, so a callback set after notifyFail
        // but before then is the one told.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        });
    }
    
    private void reportError(final String tag, final String url, final String result, final Throwable e) {
        // paramsMap carries the request url and the raw network result, and tag names the report.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("url", url);
        paramsMap.put("net_result", result);
        if (e == null) {
            new Exception(tag);
        }
        PluginRely.reportCustomErr(tag, "read_task_status", paramsMap);
    }

    /**
     * Stores configCallback as the callback that notifyFail reports to.
     */
    public void setCallback(String buid, int requestCode, ConfigCallback configCallback) {
        this.callback = configCallback;
    }
}
