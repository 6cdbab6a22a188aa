/*
 * Sets up a realtime repair channel. The constructor picks a cache directory, creates it, and
 * registers an EventConfig and a RepairEventQueue with BEvent. After that, logEvent and
 * logMapEvent queue RepairEvents, and triggerUpload starts an upload for this config. The queue
 * must exist before the Runnable of either log method runs.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.dj.qinxian.channel.EventChannels;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.Map;

public class RealtimeRepairManager {
    private static final String REPAIR_DIR_NAME = ".mob_analysis_rtime_repair";


    private EventConfig config;
    private RepairEventQueue repairQueue;
    private String logPath;

    public RealtimeRepairManager() {
        try {
            // The external cache directory is tried first, and any Throwable falls back to the
            // internal cache directory. If that also throws, the constructor returns before
            // initRepairQueue, leaving config and repairQueue null.
            logPath = BEvent.getAppContext().getExternalCacheDir() + File.separator + REPAIR_DIR_NAME;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                logPath = BEvent.getAppContext().getCacheDir() + File.separator + REPAIR_DIR_NAME;
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
        FILE.createDir(logPath);
        initRepairQueue();
    }

    private void initRepairQueue() {
        // Cache size and delay are both zero, and scene 5 matches the scene given to each
        // RepairEvent built below.
        config = new EventConfig.Builder()
                .setLogPath(logPath)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setTopic(EventChannels.chapterEndShown)
                .setScene(5)
                .setUploadListener(new UploadListener() {
                    // Both callbacks only log; onSuccess answers true and onFail answers false.
                    @Override
                    public boolean onSuccess() {
                        LOG.d("realtime2 initParams UploadListener onSuccess");
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        LOG.d("realtime2 initParams UploadListener onFail");
                        return false;
                    }
                })
                .build();

        repairQueue = new RepairEventQueue(config);
        LOG.d("realtime2 RealTimeRepairManager mEventQueue: " + repairQueue
                + " mConfig: " + config + " mLogPath: " + logPath);
        // Registers both the queue and the config with BEvent; triggerUpload later passes this
        // same config object.
        BEvent.addEventQueue(config, repairQueue);
        BEvent.addConfigs(config);
    }

    public void logEvent(final String dj_event, final String dataPoints) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                // Built with an empty first argument, scene 5, the event name and the raw
                // dataPoints string.
                RepairEvent event = new RepairEvent("", 5, dj_event, dataPoints);
                repairQueue.add(event);
            }
        });
    }

    public void triggerUpload() {
        // Same arguments as UserCenterEventManager.triggerUpload, differing only in the config.
        BEvent.trigUploadTimer(0L, 1, config);
    }

    public void logMapEvent(final String event, final Map<String, String> map) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                RepairEvent realTimeEvent = new RepairEvent("",5, event, map);
                repairQueue.add(realTimeEvent);
            }
        });
    }
}
