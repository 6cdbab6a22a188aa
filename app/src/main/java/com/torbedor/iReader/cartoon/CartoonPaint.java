package com.torbedor.iReader.cartoon;

/**
 * One chapter ("paint") of a comic as its chapter list gives it: id, name, size of the chapter
 * file, and whether it is free.
 */
public class CartoonPaint {
    public String mCartoonId;
    public int mPaintId;
    public String mPaintName;
    public int mPaintSize;
    public boolean isFree;

    public CartoonPaint(String cartoonId, int paintId, String paintName, int paintSize) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPaintName = paintName;
        mPaintSize = paintSize;
    }
}
