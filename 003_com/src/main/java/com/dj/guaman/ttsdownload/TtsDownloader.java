/*
 * Base for per-format downloaders that fetch chapter files for text-to-speech and report through a
 * TtsDownloadCallback. create picks the subclass from the book type; loadChapter, preloadChapters,
 * reloadCurrent and onError do nothing here and are overridden as needed. handleMessage maps
 * message codes to opening the fee page, resetting the player and reloading, or reporting an error
 * to the stored listener.
 */
package com.dj.guaman.ttsdownload;

import android.content.Intent;
import android.os.Message;

import com.dj.guaman.R;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.TtsPositionListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.TtsPlayer;

/**
 * TTS章节下载器抽象基类。
 *
 * <p>工厂方法 {@link #create(AbsBook)} 根据 {@code bookType} 选择对应的子类：
 * <ul>
 *   <li>type 9 / 10 → {@link Ebk3TtsDownloader}</li>
 *   <li>type 24 → {@link ValviVioTtsLoader}</li>
 *   <li>type 5 → {@link OtherTtsDownloader}</li>
 * </ul>
 */
public abstract class TtsDownloader {
  protected final String logTag = "TTS_EngineDownload";

  protected Book_Property bookProperty;
  protected AbsBook book;

  protected TtsDownloadCallback listener;

  public interface TtsDownloadCallback {
    void onChapterReady(int bookId, int chapter);
    void onError(int errorCode, String errorMessage, Object result);
    void onFeeRequired();
  }

  protected TtsDownloader(AbsBook book) {
    this.book = book;
    this.bookProperty = book.getBookProperty2();
  }

  /**
   * Checks the generic chapter path, not the serialized-EPUB path that ValviVioTtsLoader
   * checks.
   */
  protected static boolean isChapterDownloaded(int bookId, int chapter) {
    return FILE.isExist(PATH.getChapPathName(bookId, chapter));
  }


  public static TtsDownloader create(AbsBook book) {
    if (book == null || book.getBookProperty2() == null) {
      return null;
    }
    // Types 9 and 10 share one downloader; a null book, a missing property or an unlisted type
    // yields null.
    if (book.getBookProperty2().getBookType() == 10
        || book.getBookProperty2().getBookType() == 9) {
      return new Ebk3TtsDownloader(book);
    } else if (book.getBookProperty2().getBookType() == 24) {
      return new ValviVioTtsLoader(book);
    } else if (book.getBookProperty2().getBookType() == 5) {
      return new OtherTtsDownloader(book);
    }
    return null;
  }

  public void loadChapter(int engineId, int currentIndex, boolean needFee, TtsDownloadCallback listener) {
  }


  public void preloadChapters(int engineId, int currentIndex) {
  }

  protected boolean isMissingChapter(int chapter) { // 是否缺少章节文件
    return book.getEngine().isMissingChap(chapter);
  }

  protected boolean isFeeEnabled() { // 是否启用了付费功能
    // True in this class; if a subclass returns false, openFeePage calls onFeeUnavailable instead
    // of opening the fee screen.
    return true;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 600:
        openFeePage();
        break;
      case 90071:
        // The shared player is reset before reloadCurrent, which does work only in subclasses that
        // override it.
        TtsPlayer.getInstance().reset();
        reloadCurrent();
        break;
      case 90072:
        // Reports TtsPositionListener.defaultState as the code, with an empty message and no
        // result object.
        if (listener != null) {
          listener.onError(TtsPositionListener.defaultState, "", null);
        }
        break;
      default:
        break;
    }
  }

  void reloadCurrent() {
  }

  void openFeePage() {
    // The fee screen needs a current activity to start from; without one, or with fees disabled,
    // FeeManager is told instead and onFeeRequired is not called.
    if (isFeeEnabled() && APP.getCurrActivity() != null) {
      Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
      intent.putExtra("start_from", 1);
      APP.getCurrActivity().startActivityForResult(intent, 4096);
      Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
      if (listener != null) {
        listener.onFeeRequired();
      }
    } else {
      FeeManager.getInstance().onFeeUnavailable();
    }
    // Runs on both branches, so the progress dialog is hidden whichever way the fee check went.
    APP.hideProgressDialog();
  }

  public void onError(int errorCode, String errorMessage) {
  }
}
