// Stands in for the native layout engine (com.torbedor.iReader.JNI): an area of a page reserved for
// an app view (ads, chapter-end items). The plain-Java engine reserves none of its own.
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

public class JNIAdItem {
    public int adId;
    public int adType;
    public int adDataSourceType;
    public RectF adRect;

    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(1),
        AD_ITEM_PAGE_PAGE_END(2),
        AD_ITEM_CHAPTER_END(3);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        return "JNIAdItem{adId=" + adId + ", adType=" + adType + ", adDataSourceType=" + adDataSourceType + ", adRect=" + adRect + "}";
    }
}
