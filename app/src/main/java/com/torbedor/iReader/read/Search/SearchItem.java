package com.torbedor.iReader.read.Search;

/** A place in the book where the searched words stand: its positions, chapter and text around it. */
public class SearchItem {
    public String mSearchPositionS;
    public String mSearchPositionE;
    public String mChapterName;
    public String mSearchContent;

    @Override
    public String toString() {
        return (mChapterName == null ? "" : mChapterName + "  ") + mSearchContent;
    }
}
