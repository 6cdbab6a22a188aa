package com.torbedor.iReader.read.ui.bean;

/**
 * The video of a book's detail (BookDetailBean): its address and size, as the detail's "video" object gives them.
 */
public class VideoInfo {
    public final String url;
    public final int width;
    public final int height;

    public VideoInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
