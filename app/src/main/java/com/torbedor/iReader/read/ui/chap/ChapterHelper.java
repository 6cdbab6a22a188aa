package com.torbedor.iReader.read.ui.chap;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * The catalog of a store book whose chapters come from the server: once the book is open, the
 * chapters the book's catalog names beyond those the engine holds are handed to the engine.
 */
public class ChapterHelper {
    private final BaseBook book;
    private LayoutCore layoutCore;
    private BaseFragment<?> fragment;

    public ChapterHelper(BaseBook book) {
        this.book = book;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    public void setFragment(BaseFragment<?> fragment) {
        this.fragment = fragment;
    }

    public void init() {
        if (layoutCore == null) {
            return;
        }
        ArrayList<ChapterItem> chapters = book.loadChapters(false);
        int held = layoutCore.getCatalogCount();
        if (chapters == null || chapters.size() <= held) {
            return;
        }
        layoutCore.addCatalogStart(book.getSubType(), book.getChapListVersion());
        for (int i = held; i < chapters.size(); i++) {
            ChapterItem item = chapters.get(i);
            layoutCore.addCatalogItem(item.getName(), item.mWordCount, i, 0, false);
        }
        layoutCore.addCatalogOver();
    }
}
