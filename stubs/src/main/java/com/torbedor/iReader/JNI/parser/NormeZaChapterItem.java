// Stands in for the native layout engine (com.torbedor.iReader.JNI): a catalog entry of a serial
// epub book, with its files and their word counts and sizes as ";" lists.
package com.torbedor.iReader.JNI.parser;

public class NormeZaChapterItem extends ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public NormeZaChapterItem(String name) {
        super(name);
    }
}
