/*
 * Builds the album list for type on the worker thread, sorts it with AlbumComparator and posts
 * DeliverSortedTask to the main handler.
 */
package com.dj.qinxian.cloudbook2;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SortAlbumsTask implements Runnable {

    final CloudBookManager manager;
    final int type;
    final CloudBookManager.BooksCallback callback;

    SortAlbumsTask(CloudBookManager manager, int type, CloudBookManager.BooksCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        final List<CloudItem> list = new ArrayList<CloudItem>();
        // Type 2 keeps only albums for which queryBookID finds no local entry; other types keep
        // all. loadAlbums posts this task only when manager.albums is non-empty.
        if (type == 2) {
            for (int i = 0; i < manager.albums.size(); i++) {
                Album album = manager.albums.get(i);
                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                    list.add(album);
                }
            }
        } else {
            list.addAll(manager.albums);
        }
        // Sorts the copy, so the order of manager.albums is unchanged.
        Collections.sort(list, new AlbumComparator(this));

        manager.mainHandler.post(new DeliverSortedTask(this, list));

    }

}
