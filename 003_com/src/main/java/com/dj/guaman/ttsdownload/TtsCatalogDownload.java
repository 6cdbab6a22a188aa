/*
 * Loads a book's chapter list and writes it into the native catalog through the subclass's
 * fillCatalog, reporting through a CatalogCallback. The constructor takes the book's property and
 * engine and registers chapterObserver on liveData, which is handed to book.loadChapters. Chapters
 * returned at once are filled straight away; otherwise a later message on liveData drives
 * refreshCatalog, which loads again and notifies the stored listener.
 */
package com.dj.guaman.ttsdownload;

import androidx.lifecycle.Observer;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * TTS目录加载：通过 {@link MsgLiveData} 监听章节列表的变化并刷新目录。
 */
public abstract class TtsCatalogDownload {
  protected final String logTag = "TTS_CatalogDownload";
  protected Book_Property bookProperty;
  protected AbsBook book;
  protected core jniCore;
  /**
   * Receives the result of the chapter list loading
   */
  protected MsgLiveData<ArrayList<ChapterItem>> liveData;

  /*
   * Observer for the chapter list loading result
   * */
  Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>> chapterObserver = new Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>>() {
    @Override
    public void onChanged(MsgLiveData.Msg<ArrayList<ChapterItem>> mnn) {
      switch (mnn.code) {
        case 1:
          refreshCatalog();
          break;
        case 3:
          if (listener != null) {
            listener.onFail(0, mnn.message);
          }
          break;
      }
    }
  };

  protected CatalogCallback listener;

  public interface CatalogCallback {
    void onSuccess(List<ChapterItem> chapters);

    void onCatalogLoaded(List<ChapterItem> chapters);

    void onFail(int errorCode, String errorMessage);
  }

  protected TtsCatalogDownload(AbsBook book) {
    this.book = book;
    this.bookProperty = book.getBookProperty2();
    this.jniCore = book.getEngine();

    this.liveData = new MsgLiveData<>();
    // observeForever binds the observer to no lifecycle owner, so it keeps receiving messages
    // until removeObserver is called.
    this.liveData.observeForever(chapterObserver);
  }

  public static TtsCatalogDownload create(AbsBook book) {
    if (book != null && book.getBookProperty2() != null) {
      // Type 10 gets the EBK3 filler and type 24 the ValviVio one; a null book, a missing property
      // or any other type yields null.
      if (book.getBookProperty2().getBookType() == 10) {
        return new Ebk3CatalogDownload(book);
      } else if (book.getBookProperty2().getBookType() == 24) {
        return new ValviVioCatalogDownload(book);
      }
    }
    return null;
  }

  /**
   * 章节列表已可用时直接填充目录并返回 true；否则保存回调，等待异步结果。
   *
   * @param listener
   * @return
   */
  public boolean loadCatalogAsync(CatalogCallback listener) {
    ArrayList<ChapterItem> chapters = book.loadChapters(false, liveData);
    if (chapters != null) {
      fillCatalog(chapters);
      // The caller's listener is not kept on this path: it is replaced by a callback whose
      // onSuccess forwards to its own empty onCatalogLoaded, so a later refresh reports to nobody
      // outside.
      this.listener = new CatalogCallback() {
        @Override
        public void onSuccess(List<ChapterItem> chapters) {
          onCatalogLoaded(chapters);
        }

        @Override
        public void onCatalogLoaded(List<ChapterItem> chapters) {
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
        }
      };
      return true;
    }
    this.listener = listener;
    return false;
  }


  /**
   * 保存回调并获取章节列表
   * @param listener
   * @return
   */
  public List<ChapterItem> fetchCatalog(CatalogCallback listener) {
    this.listener = listener;
    return book.loadChapters(false, liveData);
  }

  /**
   * Reload the catalog when the liveData object reports success
   */
  protected void refreshCatalog() {
    // A fresh, unobserved MsgLiveData is passed, so a message from this reload does not re-enter
    // chapterObserver; a null list reports onFail with code 0 and an empty message.
    MsgLiveData<ArrayList<ChapterItem>> liveData = new MsgLiveData<>();
    ArrayList<ChapterItem> chapters = book.loadChapters(false, liveData);
    if (chapters != null) {
      fillCatalog(chapters);
      if (listener != null) {
        listener.onSuccess(chapters);
      }
    } else if (listener != null) {
      listener.onFail(0, "");
    }
  }

  protected abstract boolean fillCatalog(List<ChapterItem> chapters);
}
