/*
 * Manages the user-center event channel. The constructor picks a cache directory, creates it, and
 * registers a scene-4 EventConfig with its RepairEventQueue in BEvent. Events are either posted at
 * once through reportMap or added to the queue through enqueueEvent. uploadCache wraps the
 * comma-joined lines of the cache file in square brackets and posts them, and a successful upload
 * deletes the whole directory.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.text.TextUtils;

import com.dj.qinxian.channel.EventChannels;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CacheInputStream;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.MapEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.PostEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class UserCenterEventManager {
    private EventConfig config;
    private RepairEventQueue repairQueue;
    private String logPath;

    public UserCenterEventManager() {
        try {
            // The external cache directory is tried first, then the internal one on any Throwable.
            // If both fail, the constructor returns early and config and repairQueue stay null, so
            // every method that uses them depends on one of these paths succeeding.
            logPath = BEvent.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_uc_event";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                logPath = BEvent.getAppContext().getCacheDir() + File.separator + ".mob_analysis_uc_event";
            } catch (Exception exception) {
                LOG.e("getCacheDir fail", exception);
                return;
            }
        }
        FILE.createDir(logPath);
        initQueue();
    }

    // 按行读取缓存文件，各行以逗号拼接；读取失败时返回空字符串
    public String readCacheFile() {
        // A fixed file name under the config's log path; this needs config, which the constructor
        // leaves null when no cache directory could be found.
        File file = new File(config.getLogPath() + File.separator + "mob_analysis.sjbd");
        StringBuilder stringBuilder = new StringBuilder();
        String content = "";
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            CacheInputStream cacheInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileInputStream = new FileInputStream(file);
                String line;
                // With RepairConfig.encrypt set, the file bytes go straight to the reader;
                // otherwise they pass through CacheInputStream first.
                if (RepairConfig.encrypt) {
                    inputStreamReader = new InputStreamReader(fileInputStream);
                } else {
                    cacheInputStream = new CacheInputStream(fileInputStream);
                    inputStreamReader = new InputStreamReader(cacheInputStream);
                }
                bufferedReader = new BufferedReader(inputStreamReader);
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append(",");
                }
                // content is set only after the whole file is read, so an I/O error midway returns ""
                // and discards lines already read.
                content = stringBuilder.toString();
            } catch (FileNotFoundException e) {
                LOG.E("UserCenter", "readCacheFile::: 找不到指定文件");
            } catch (IOException e) {
                LOG.E("UserCenter", "readCacheFile::: 读取文件失败");
            } finally {
                // Closes from the outermost reader inward, with a null check on each because an
                // early failure may have left later ones unopened.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (cacheInputStream != null)
                        cacheInputStream.close();
                    if (fileInputStream != null)
                        fileInputStream.close();
                } catch (IOException e) {
                    LOG.E("UserCenter", "readCacheFile::: 关闭IO流时IOException");
                }
            }
        }
        // Drops the trailing comma: lines a and b give "a,b," and then "a,b". A file holding one
        // empty line gives "," and then an empty string.
        if (!TextUtils.isEmpty(content)) {
            content = content.substring(0, content.lastIndexOf(","));
        }
        return content;
    }

    private void initQueue() {
        config = new EventConfig.Builder()
                .setLogPath(logPath)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setScene(4)
                .setTopic(EventChannels.userCenterEvent)
                .setUploadListener(new UploadListener() {

                    // Deletes the whole log directory, cache file included, so readCacheFile
                    // returns an empty string until something is written there again.
                    @Override
                    public boolean onSuccess() {
                        // 上传成功后删除缓存目录
                        FILE.deleteDirectory(new File(logPath));
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        return false;
                    }
                })
                .build();

        repairQueue = new RepairEventQueue(config);
        FILE.createDir(logPath);
        // Only the queue is registered here; unlike RealtimeRepairManager, BEvent.addConfigs is
        // not called.
        BEvent.addEventQueue(config, repairQueue);
    }

    public void uploadCache() {
        StringBuilder uploadCacheData = new StringBuilder();
        uploadCacheData.append("[");
        uploadCacheData.append(readCacheFile());
        uploadCacheData.append("]");
        String datas = uploadCacheData.toString();
        // An empty or missing cache file yields "[]", and nothing is posted; two lines {"a":1} and
        // {"b":2} give [{"a":1},{"b":2}].
        if ("[]".equals(datas)) {
            return;
        }
        BEvent.post(new PostEvent(uploadCacheData.toString(), config));
    }

    public void triggerUpload() {
        BEvent.trigUploadTimer(0L, 1, config);
    }

    public void reportMap(Map<String, String> map) {
        // Wrapped as a MapEvent on the userCenterEvent topic and posted at once with this config,
        // instead of waiting in repairQueue as enqueueEvent does.
        MapEvent event = new MapEvent(EventChannels.userCenterEvent, map);
        BEvent.post(new PostEvent(event, config));
    }

    public EventConfig getConfig() {
        return config;
    }

    public void enqueueEvent(MapEvent event) {
        // Adds on the caller's thread, unlike RealtimeRepairManager, which adds inside a posted
        // Runnable.
        repairQueue.add(event);
    }
}
