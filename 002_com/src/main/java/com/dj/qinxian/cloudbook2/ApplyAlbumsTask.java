/*
 * Applies a parsed album page on the main thread. It merges the page into the manager's list and
 * page counter, then refreshes either the search result or the sorted list.
 */
package com.dj.qinxian.cloudbook2;

import com.torbedor.iReader.ui.presenter.CloudListPresenter;

import java.util.List;

class ApplyAlbumsTask implements Runnable {

    final AlbumListListener listener;
    final List albums;

    ApplyAlbumsTask(AlbumListListener listener, List albums) {
        this.listener = listener;
        this.albums = albums;
    }

    @Override
    public void run() {
        // Set before the view check, so isLoaded reports the finished request even when the view
        // is gone.
        listener.manager.loaded = true;
        if (listener.presenter == null || listener.presenter.getView() == null) {
            return;
        }
        if (!listener.append) {
            listener.manager.albums = albums;
            listener.manager.page = 1;
        } else {
            // A null list on either side leaves the page counter unchanged, so the next append
            // asks for the same page again.
            if (listener.manager.albums != null && albums != null) {
                listener.manager.albums.addAll(albums);
                listener.manager.page++;
            }
        }
        // An empty page ends paging.
        listener.manager.hasMore = albums != null && albums.size() > 0;
        if (listener.presenter.getView().isSearching()) {
            listener.manager.searchAlbums(CloudListPresenter.DEFAULT_KEYWORD, listener.presenter, listener.presenter.getView().albumsMode,listener.presenter.getView().getAlbumType());
        } else {
            if (listener.manager.albums != null && listener.manager.albums.size() > 0) {
                listener.manager.loadAlbums(listener.presenter.getView().albumSortType, listener.callback);
            } else {
                listener.callback.onBooks(null, false);
            }
        }
    }

}
