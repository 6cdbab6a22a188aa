package com.torbedor.iReader.cartoon;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic's chapter list ("paint list"): the book's attributes and its chapters in order.
 */
public class ParserPaints {
    public int mVersion;
    public String mCartoonId;
    public String mCartoonName;
    public String mCartoonAuthor;
    public int mCartoonTotalPaint;
    /** "Y" when the comic is finished. */
    public String mCartoonStatus;
    public long timeStamp;

    private final List<CartoonPaint> mPaints = new ArrayList<>();

    public void add(CartoonPaint paint) {
        mPaints.add(paint);
    }

    /** Puts the given chapters at the position, before the ones there. */
    public void add(int position, List<CartoonPaint> paints) {
        mPaints.addAll(position, paints);
    }

    public List<CartoonPaint> getPaints() {
        return mPaints;
    }

    public int getSize() {
        return mPaints.size();
    }
}
