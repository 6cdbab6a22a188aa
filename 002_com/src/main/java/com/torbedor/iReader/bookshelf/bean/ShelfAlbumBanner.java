/*
 * Keeps a list of albums and one reusable BannerCardInfo that it rewrites to rotate through them.
 * setAlbums replaces the list, resets the position and fills the card from the first album. Each
 * getRefreshedBannerInfo call then moves on by one album, while getBannerInfo returns the card
 * unchanged. The same BannerCardInfo object is returned every time, so a caller holding it sees
 * later refreshes.
 */
package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.ArrayList;

public class ShelfAlbumBanner {
    /**
     * Entries are cast to ShelfAlbum when the card is filled, so only ShelfAlbum items may be
     * stored here.
     */
    public ArrayList<IMultiData> albums = new ArrayList<>();
    private BannerCardInfo mBannerInfo = new BannerCardInfo();
    /**
     * Position of the album that the next update shows; setAlbums resets it to 0.
     */
    private int mCurrentIndex;

    private void updateBannerInfo() {
        int sizeAlbum = albums.size();
        if (albums != null && sizeAlbum > 0) {
            // With a single album, that album is both the current card and the next picture, and
            // the index is never advanced.
            if (sizeAlbum == 1) {
                ShelfAlbum currentAlbum = (ShelfAlbum) albums.get(0);
                mBannerInfo.id = currentAlbum.id;
                mBannerInfo.name = currentAlbum.name;
                mBannerInfo.pic = currentAlbum.pic;
                mBannerInfo.label = currentAlbum.ext.a + currentAlbum.ext.b;
                mBannerInfo.nextPic = currentAlbum.pic;
                mBannerInfo.category = currentAlbum.category;
            } else {
                // The index wraps after the last slot, and the preview wraps to the first album. With 3
                // albums, successive refreshes show 0→1, then 1→2, then 2→0, then wrap to 0→1.
                if (mCurrentIndex >= albums.size()) {
                    mCurrentIndex = 0;
                }

                // Two passes: the first fills the current album's fields, and the second sets only
                // nextPic from the following album.
                for (int i = mCurrentIndex; i < mCurrentIndex + 2; i++) {
                    ShelfAlbum nextAlbum = (ShelfAlbum) albums.get(i % sizeAlbum);
                    if (i == mCurrentIndex) {
                        mBannerInfo.id = nextAlbum.id;
                        mBannerInfo.name = nextAlbum.name;
                        mBannerInfo.pic = nextAlbum.pic;
                        mBannerInfo.label = nextAlbum.ext.a + nextAlbum.ext.b;
                        mBannerInfo.category = nextAlbum.category;
                    } else if (i == mCurrentIndex + 1) {
                        mBannerInfo.nextPic = nextAlbum.pic;
                    }
                }

                mCurrentIndex++;
            }
        }
    }

    public BannerCardInfo getRefreshedBannerInfo() {
        updateBannerInfo();
        return mBannerInfo;
    }

    public BannerCardInfo getBannerInfo() {
        return mBannerInfo;
    }

    /**
     * Copies the entries instead of keeping the caller's list, then fills the card. An empty list
     * leaves the previous card fields as they were, and the argument must not be null.
     */
    public void setAlbums(ArrayList<IMultiData> albums) {
        this.albums.clear();
        this.mCurrentIndex = 0;
        this.albums.addAll(albums);
        updateBannerInfo();
    }
}
