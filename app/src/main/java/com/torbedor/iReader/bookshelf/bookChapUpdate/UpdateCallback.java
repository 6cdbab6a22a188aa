package com.torbedor.iReader.bookshelf.bookChapUpdate;

/**
 * Told by BookChapUpdateManager when its list of updated shelf books changed.
 */
public interface UpdateCallback {
    void onDataUpdate();
}
