package com.torbedor.iReader.cartoon.download;

/** A chapter download's state as the download list is told it (messages 910003..910006). */
public class CartoonDownloadResult {
    public String mCartoonId;
    public int mPaintId;
    public int mStatus;

    public CartoonDownloadResult(String cartoonId, int paintId, int status) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mStatus = status;
    }
}
