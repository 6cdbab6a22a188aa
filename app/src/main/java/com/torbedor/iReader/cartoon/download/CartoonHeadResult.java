package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonData.CartoonDownloadInfo;
import com.torbedor.iReader.cartoon.CartoonPaintHead;

/**
 * The outcome of a chapter head load: the head, or null when it failed or was cancelled.
 */
public class CartoonHeadResult {
    public int mLineType;
    public CartoonDownloadInfo mInfo;
    public CartoonPaintHead mHead;

    public CartoonHeadResult(int lineType, CartoonDownloadInfo info, CartoonPaintHead head) {
        mLineType = lineType;
        mInfo = info;
        mHead = head;
    }
}
