package com.dj.qinxian.cloudbook;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudSyncCallback;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * Starts the syncs of the user's cloud data with the backend.
 * <p>
 * The cloud copy of a book's bookmarks (type 1) and highlights (type 2) has no address in this
 * program (neither URL nor the parts name one), so syncHighlights and deleteHighlights keep them on
 * the device only: the reader has already saved or deleted them locally, and nothing is sent.
 */
public class HighlightDataManager {
    private static final String TAG = "HighlightDataManager";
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

    /** The keys (book identifier and position) of a book's bookmarks or highlights, for the cloud. */
    public void syncHighlights(int type, String bookIdentifier, ArrayList<String> keys) {
        LOG.I(TAG, "no cloud route: type " + type + " of " + bookIdentifier + " kept locally, " + keys.size() + " keys");
    }

    /** The unique ids of a book's bookmarks or highlights deleted locally, for the cloud. */
    public void deleteHighlights(int type, String bookIdentifier, ArrayList<String> uniques) {
        LOG.I(TAG, "no cloud route: type " + type + " of " + bookIdentifier + " deleted locally, " + uniques.size() + " ids");
    }
}
