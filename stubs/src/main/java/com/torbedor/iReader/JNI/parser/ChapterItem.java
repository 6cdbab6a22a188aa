// Stands in for the native layout engine (com.torbedor.iReader.JNI): one entry of a book's catalog.
package com.torbedor.iReader.JNI.parser;

public class ChapterItem {
    public String mName;
    /** 1 for a top-level entry. */
    public int mLevel = 1;
    /** Zero-based chapter index in the engine. */
    public int mId;
    public int mWordCount;
    protected int mChapIndex;
    protected int mEditVersion;
    protected boolean mDeleted;

    public ChapterItem(String name) {
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
