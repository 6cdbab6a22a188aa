package com.dj.qinxian.cloudbook;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudSyncCallback;

/**
 * Starts the syncs of the user's cloud data with the backend.
 */
public class HighlightDataManager {
    private static final HighlightDataManager INSTANCE = new HighlightDataManager();

    public static HighlightDataManager getInstance() {
        return INSTANCE;
    }

    /** Syncs the cloud books changed after syncTime (seconds; 0 for all); cancel it through the result. */
    public SyncManager startSync(CloudSyncCallback<CloudBook> callback, long syncTime) {
        SyncManager sync = new SyncManager(callback);
        sync.start(syncTime);
        return sync;
    }
}
