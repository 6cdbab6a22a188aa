/*
 * Buffers log events in memory and appends them as text lines to mob_analysis.sjbd, under the
 * configured log path or BEvent.sLogPath. enqueue numbers each event, queues it and asks
 * flushToFile to write, which happens only when forced or when the buffer reaches the cache size.
 * Before writing, an oversized file is renamed to a uniquely named backup, a fresh file is started
 * and the upload timer is triggered. Without a config, or with an empty log path, defaults apply
 * and new files start with a header line.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONObject;

public class RepairEventQueue {
    /**
     * Events stay here until a flush polls them; a flush that fails before the write loop leaves
     * them for the next one.
     */
    private Queue<BaseEvent> events = new LinkedList<>();
    private static final int DEFAULT_CACHE_SIZE = 5;
    private static final int DEFAULT_MAX_FILE_SIZE = 5 * 1024;
    private EventConfig config;

    /**
     * Restarts at 0 on each SessionStartEvent and rises by 1 for every other event, so the first
     * event after a session start is numbered 1.
     */
    private int sn;

    public RepairEventQueue(EventConfig config) {
        this.config = config;
    }

    public RepairEventQueue() {
    }

    /**
     * Any failure while filling the JSON is swallowed, so the header may hold only the fields set
     * before it.
     */
    private String buildHeader() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", RepairConfig.HEADER_KEY);
            json.put(RepairConfig.SESSION_ID_KEY, SPHelperTemp.getInstance().getString(RepairConfig.SESSION_ID_KEY, ""));
            json.put("ts", System.currentTimeMillis());
            json.put("sn", 0);
            json.put("package_name", UserCenterEventManager.getPackageName(BEvent.getAppContext()));
            json.put("app_version", Device.APP_UPDATE_VERSION);
            json.put("device_id", Account.getInstance().getDeviceId());
            json.put("user_id", Account.getInstance().getUserName());
            json.put("rgt", "7");
            json.put("channel_id", Device.CUSTOMER_ID);
            json.put("channel_id2", "");
            json.put("channel_inner", "");

        } catch (Throwable e) {
        }
        return json.toString();
    }

    public synchronized void enqueue(BaseEvent event, boolean isFlushNow) {
        if (event instanceof SessionStartEvent) {
            LOG.d("new session reset");
            sn = 0;
        } else {
            sn = sn + 1;
        }
        event.sn = sn;
        events.offer(event);
        flushToFile(isFlushNow);
    }

    public void flushToFile(boolean isFlushNow) {
        try {
            int cacheSize = 0;
            if (config == null) {
                cacheSize = DEFAULT_CACHE_SIZE;
            } else {
                cacheSize = config.getCacheSize();
            }
            LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile mConfig: " + config + " cacheSize: " + cacheSize + " mEventList.size: " + events.size());
            // With the default cache size of 5, the first four adds only queue and the fifth
            // writes all five. isFlushNow writes even an empty queue, which can still create the
            // file and write a header.
            if (isFlushNow || events.size() >= cacheSize) {
                boolean writeHeader = false;
                boolean isDefaultPath = false;
                String fullCacheFileName = "";
                if (config == null || TextUtils.isEmpty(config.getLogPath())) {
                    fullCacheFileName = BEvent.sLogPath + File.separator + "mob_analysis" + RepairConfig.LOG_SUFFIX;
                    isDefaultPath = true;
                } else {
                    fullCacheFileName = config.getLogPath() + File.separator + "mob_analysis" + RepairConfig.LOG_SUFFIX;
                    isDefaultPath = false;
                }
                File cacheFile = new File(fullCacheFileName);
                if (cacheFile.exists()) {// 如果文件存在则写文件
                    LOG.d("cache file exist " + cacheFile.getAbsolutePath());
                } else {
                    LOG.d("cache file not exist create " + cacheFile.getAbsolutePath());
                    cacheFile.createNewFile();// 不存在则创建文件
                    writeHeader = true;
                }
                // 上传兜底日志增加文件大小限制
                int fileMaxSize = DEFAULT_MAX_FILE_SIZE;
                if (config != null && config.getMaxSingleSize() > 0) {
                    fileMaxSize = config.getMaxSingleSize();
                }
                LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile length: " + cacheFile.length() + " FILE_MAX_SIZE: " + fileMaxSize);
                // The size is checked before this flush writes, so a file can end above the limit:
                // 5,000 bytes plus a 400-byte flush leaves 5,400, and the next flush rotates it.
                if (cacheFile.length() > fileMaxSize) {
                    LOG.d("cache file too large,backUpFile..." + fileMaxSize);
                    String backUpFilePath = "";
                    if (config == null || TextUtils.isEmpty(config.getLogPath())) {
                        backUpFilePath = BEvent.sLogPath + File.separator + "mob_analysis" + "_" + UUID.randomUUID() + RepairConfig.LOG_SUFFIX;
                    } else {
                        backUpFilePath = config.getLogPath() + File.separator + "mob_analysis" + "_" + UUID.randomUUID() + RepairConfig.LOG_SUFFIX;
                    }
                    // 重命名文件
                    LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile backUpFile: " + backUpFilePath);
                    // The random UUID gives each backup its own name, so earlier backups are not
                    // overwritten.
                    FILE.rename(fullCacheFileName, backUpFilePath);
                    cacheFile.createNewFile();
                    writeHeader = true;
                    BEvent.trigUploadTimer(0, 2, config);
                }
                FileOutputStream fos = new FileOutputStream(fullCacheFileName, true);
                PrintWriter writer;
                // While encrypt is false, its default, every byte goes through XorOutputStream;
                // CacheInputStream reverses it.
                if (!RepairConfig.encrypt) {
                    XorOutputStream out = new XorOutputStream(fos);
                    writer = new PrintWriter(out);
                } else {
                    writer = new PrintWriter(fos);
                }
                // A header goes only into a newly created or rotated file on the default path;
                // files under a configured path get none.
                if (writeHeader && isDefaultPath) {
                    writer.println(buildHeader());
                }
                try {
                    while (true) {
                        // PrintWriter does not throw on write errors, so each event polled here
                        // leaves the queue even if its bytes never reach the disk.
                        BaseEvent e = events.poll();
                        if (e == null) {
                            break;
                        }
                        writer.println(e.toLogLine());
                        writer.flush();
                    }
                } finally {
                    writer.close();
                }
            }
        } catch (Exception e) {
            LOG.e("flushToFile::", e);
        }
    }

    public void add(BaseEvent event) {
        enqueue(event, false);
    }
}
