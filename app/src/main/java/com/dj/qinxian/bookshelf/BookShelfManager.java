package com.dj.qinxian.bookshelf;

import com.dj.guaman.cloud.CloudBookDb;

/**
 * What the shelf knows of its cloud copy: when the cloud books last changed, so that a sync asks
 * only for what changed since.
 */
public class BookShelfManager {
    private static final BookShelfManager INSTANCE = new BookShelfManager();

    public static BookShelfManager getInstance() {
        return INSTANCE;
    }

    /** The newest change time (seconds) among the stored cloud books, 0 when none. */
    public long getLastSyncTime() {
        CloudBookDb db = CloudBookDb.getInstance();
        db.execSQL(CloudBookDb.getSQLCreateBookList());
        return db.getLatestUpdateTime();
    }
}
