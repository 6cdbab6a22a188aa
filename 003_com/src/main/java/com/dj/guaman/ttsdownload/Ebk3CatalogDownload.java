/*
 * Rebuilds the engine catalog from a chapter list: an empty list leaves the catalog untouched and
 * returns false; otherwise the catalog is cleared, opened with the book's catalog title and
 * version, filled and closed.
 */
package com.dj.guaman.ttsdownload;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.read.Book.AbsBook;

import java.util.List;

class Ebk3CatalogDownload extends TtsCatalogDownload {


  protected Ebk3CatalogDownload(AbsBook book) {
    super(book);
  }

  @Override
  protected boolean fillCatalog(List<ChapterItem> chapterList) {
    int current = 0;
    int size = chapterList.size();
    if (size <= 0)
      return false;
    jniCore.clearCatalogList();
    jniCore.addCatalogStart(book.getCatalogTitle(), book.getCatalogVersion());
    for (int i = current; i < size; i++) {
      ChapterItem mm = chapterList.get(i);
      // Nulls and entries that are not EBK3ChapterItem are skipped, so true is returned even if
      // nothing was added.
      if (mm != null && mm instanceof EBK3ChapterItem) {
        EBK3ChapterItem char_item = (EBK3ChapterItem) mm;
        jniCore.addCatalogItem(char_item.mName, char_item.mWordCount, char_item.getChapIndex(),
          char_item.getEditVersion(), char_item.isDeleted());
      }
    }
    jniCore.addCatalogOver();
    return true;
  }
}
