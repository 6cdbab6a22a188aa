// Stands in for the native layout engine (com.torbedor.iReader.JNI): a catalog entry of an ebk3 book.
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {
    public EBK3ChapterItem(String name) {
        super(name);
    }
}
