/*
 * Plain holder for one banner card's display fields, filled by ShelfAlbumBanner.
 */
package com.torbedor.iReader.bookshelf.bean;

public class BannerCardInfo {
    public String id;
    public String name;
    public String pic;
    public String category;
    public String label;
    public String nextPic;
}
