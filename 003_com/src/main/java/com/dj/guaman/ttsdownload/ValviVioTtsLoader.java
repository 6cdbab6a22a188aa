/*
 * Fetches ValviVio chapters through ValviVioTaskManager, reporting through the callback and
 * ReservoirManager's unlock dialog flag. loadChapter requests one chapter with an unlock callback
 * that records it as currentChapter; reloadCurrent requests that chapter again without the fee
 * flag; preloadChapters requests the next three with the fee flag and no callbacks. requestChapter
 * skips the download for fee requests whose file already exists.
 */
package com.dj.guaman.ttsdownload;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.valviVio.task.ValviVioTaskManager;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.tools.FILE;

import com.dj.guaman.unlock.ChapterUnlockCallback;
import com.dj.guaman.log.LogManager;
import com.dj.guaman.download.DownloadListener;
import com.dj.guaman.download.DownloadTask;

import org.json.JSONObject;

class ValviVioTtsLoader extends TtsDownloader {
  /**
   * Starts at 0 and changes only when the unlock callback from loadChapter runs.
   */
  private int currentChapter = 0;

  public ValviVioTtsLoader(AbsBook book) {
    super(book);
  }

  private void requestChapter(final int bookId,
                              final int chapter,
                              final boolean feeRequired,
                              ChapterUnlockCallback unlockCallback,
                              TtsDownloadCallback listener) {
    // 预加载时超出章节总数则不再请求
    if (feeRequired && unlockCallback == null && book != null) {
      // Only preloads (fee set, no unlock callback) stop at the end: with a page total of 10,
      // chapter 10 and above are not requested.
      if (chapter >= book.getPageTotal()) {
        return;
      }
    }

    if (FILE.isExist(PATH.getValviVioChapPathName(bookId, chapter))) {
      if (feeRequired) {
        notifyDialog("unlock_chapter", false);
        return;
      }
    }

    LogManager.getInstance().markStart();
    // The log shows the chapter 1-based.
    LogManager.getInstance().log("chapFee,onValviVioJNITurnChap,bookId=" + bookId + ",chapter=" + (chapter + 1));
    ValviVioTaskManager.getInstance().downloadChapter(bookId, chapter, feeRequired, new DownloadListener() {
      @Override
      public void update(DownloadTask task, boolean allDown, Object result) {
        // Fee requests end here: the dialog and onUnlocked fire only when both callbacks are set,
        // so preloads, which pass neither, finish silently.
        if (feeRequired) {
          if (listener != null && unlockCallback != null) {
            notifyDialog("unlock_chapter", true);
            unlockCallback.onUnlocked();
          }
          return;
        }

        notifyDialog("unlock_chapter", false);

        int errorCode = -1;
        String errorMessage = "";
        if (result != null) {
          JSONObject objParams = (JSONObject) result;
          // optInt and optString fall back to 0 and an empty string for missing keys; with no
          // result at all the code stays -1.
          errorCode = objParams.optInt("errorCode");
          errorMessage = objParams.optString("errorMessage");
        }

        // A partial update without a message counts as progress and waits for a later call.
        if (!allDown && errorMessage.isEmpty()) {
          return;
        }

        // Success needs both allDown and the file on disk; allDown with the file missing, or a
        // message before completion, goes to onError.
        boolean chapterReady = allDown
          ? FILE.isExist(PATH.getValviVioChapPathName(bookId, chapter))
          : false;
        if (chapterReady) {
          if (listener != null) {
            listener.onChapterReady(bookId, chapter);
          }
        } else {
          if (listener != null) {
            listener.onError(errorCode, errorMessage, result);
          }
        }
      }
    }, unlockCallback);
  }

  private void notifyDialog(String type, boolean show) {
    ReservoirManager.notifyShowDialog(type, show);
  }

  @Override
  public void preloadChapters(int engineId, int currentIndex) {
    if (bookProperty == null) return;
    // With currentIndex 4 this requests chapters 5, 6 and 7.
    int startIndex = currentIndex + 1;
    requestChapter(bookProperty.getBookId(), startIndex, true, null, null);
    requestChapter(bookProperty.getBookId(), startIndex + 1, true, null, null);
    requestChapter(bookProperty.getBookId(), startIndex + 2, true, null, null);
  }

  @Override
  void reloadCurrent() {
    requestChapter(bookProperty.getBookId(), currentChapter, false, null, listener);
  }

  @Override
  public void loadChapter(int bookId, int chapter, boolean needFee, TtsDownloadCallback listener) {
    this.listener = listener;
    requestChapter(bookId, chapter, needFee, new ChapterUnlockCallback() {
      @Override
      public void onUnlocked() {
        ValviVioTtsLoader.this.currentChapter = chapter;
        listener.onFeeRequired();
      }
    }, listener);
  }
}
