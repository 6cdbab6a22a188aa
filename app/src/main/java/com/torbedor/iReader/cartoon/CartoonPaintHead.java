package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of one chapter ("paint") of a comic: the book, the chapter, how it is read (pages
 * side by side, or one long strip) and its pages with their images' addresses
 * (CartoonTool.parseCartoonHead builds it).
 */
public class CartoonPaintHead {
    /** Pages are read one long strip (a list) rather than one page at a time. */
    public static final int READ_TYPE_LINE = 2;

    public String mBookId;
    public String mBookName;
    public int mChapID;
    public String mChapName;
    public String mEpubURL;
    public int mReadType;
    public int mOpenType;
    public List<PaintPageInfo> mPages = new ArrayList<>();

    public void changeReaderTypeToLine() {
        mReadType = READ_TYPE_LINE;
    }

    public boolean isLineMode() {
        return mReadType == READ_TYPE_LINE;
    }

    public int getPageSize() {
        return mPages == null ? 0 : mPages.size();
    }

    /** The page of the given number (pages count from 1), or null. */
    public PaintPageInfo getPage(int index) {
        int size = getPageSize();
        for (int i = 0; i < size; i++) {
            if (mPages.get(i).index == index) {
                return mPages.get(i);
            }
        }
        return null;
    }

    /** Told when a page's image is ready to show. */
    public interface OnPageLoadListener {
        void onPageLoaded(PaintPageInfo page, Bitmap bitmap);
    }

    /**
     * One page: its number, its image's address and size; a long (type 2) image is cut into
     * slices, each showing the part from startY to endY. It also holds what a view shows of it.
     */
    public class PaintPageInfo {
        public int index;
        public int originalIndex;
        public String type;
        public String url;
        public int width;
        public int height;
        public int size;
        public int startY;
        public int endY;
        public CartoonPaintHead head;

        public Bitmap bitmap;
        public boolean danmuOpened;
        public String note;
        private OnPageLoadListener listener;

        public boolean isCartoonType2Page() {
            return "2".equals(type);
        }

        /** The listener is told once the image is ready (at once when it already is). */
        public void setOnPageLoadListener(OnPageLoadListener listener) {
            this.listener = listener;
            if (listener != null && bitmap != null) {
                listener.onPageLoaded(this, bitmap);
            }
        }

        /** Called by PaintStore on the main thread when the image was read. */
        public void onLoaded(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (listener != null) {
                listener.onPageLoaded(this, bitmap);
            }
        }

        /** Nothing waits for the image any longer. */
        public void cancel() {
            listener = null;
        }

        /** Lets go of the image; it is read again when shown again. */
        public void release() {
            cancel();
            bitmap = null;
        }

        public void updateDanmu(boolean opened) {
            danmuOpened = opened;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
