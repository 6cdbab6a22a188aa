package com.torbedor.iReader.cartoon.CartoonData;

/**
 * The chapter head that a CartoonDownloadTask fetches: the comic, the chapter, the local file and
 * the line it was asked on (CartoonHelper.isPriorityLine).
 */
public class CartoonDownloadInfo {
    public String cartoonId;
    public int chapterId;
    public int pageId;
    public int lineType;
    public String localPath;

    public CartoonDownloadInfo(String cartoonId, int chapterId, int pageId, int lineType, String localPath) {
        this.cartoonId = cartoonId;
        this.chapterId = chapterId;
        this.pageId = pageId;
        this.lineType = lineType;
        this.localPath = localPath;
    }
}
