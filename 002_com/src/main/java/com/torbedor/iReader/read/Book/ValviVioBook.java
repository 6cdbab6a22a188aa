/*
 * Book read chapter by chapter from the native core, with its chapter list loaded lazily through
 * ValviVioChapterListXML. syncBookInfo copies the core's book properties into the book item and
 * the database. Opening, chapter loading and prefetching call it or depend on it, and prefetch
 * does nothing until it has succeeded. Embedded resources are served to an HTTP server through a
 * cached stream that supports byte ranges. Page flips stop TTS and copy voice playback progress
 * into read history. Prefetch scans the next batch of chapter files and schedules staggered
 * downloads for the missing ones.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;

import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.chap.ValviVioChapterListXML;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 连载 epub 书籍：章节列表与章节文件按章获取
 */
public class ValviVioBook extends BaseBook {
    ValviVioChapterListXML chapterList;
    protected InputStream resStream;

    protected ValviVioBook(String bookName) {
        super(bookName);
    }

    /**
     * 判断章节是否可解锁
     */
    public boolean cacheChapter(int index, BookItem bookItem, boolean autoUseCoupon) {
        // Only asks the unlock manager whether chapter index can be unlocked for this item,
        // optionally spending a coupon; it stores nothing itself.
        return UnlockMoreManager.getInstance().canUnlockChapter(index, bookItem, autoUseCoupon);
    }

    public void syncBookInfo() {
        // Once book properties have been read, later calls do nothing. If getBookProperty2 returns
        // null, the next call tries again.
        if (core != null && bookProperty == null) {
            bookProperty = getBookProperty2();
            if(bookProperty != null) {
                bookItem.mAuthor = bookProperty.getBookAuthor();
                bookItem.mName = bookProperty.getBookName();
                bookItem.mBookID = bookProperty.getBookId();
                bookItem.mType = bookProperty.getBookType();
                // The auto-order flag is reconciled only when this book is the one the fee manager
                // is ordering for. The manager's flag wins, and the pending order is flushed only
                // when the stored value differed. For example, a stored 0 with the flag set
                // becomes 1 and triggers a flush.
                if (bookItem.mBookID != 0 && bookItem.mBookID == CartoonFeeManager.getInstance().getOrderBookId()) {
                    if (bookItem.mAutoOrder != (CartoonFeeManager.getInstance().isOrderFlag() ? 1 : 0)) {
                        bookItem.mAutoOrder = CartoonFeeManager.getInstance().isOrderFlag() ? 1 : 0;
                        CartoonFeeManager.getInstance().flushOrder();
                    }
                }
                fineBook = bookProperty.isFineBookNotFromEbk;
                if (getBookInfoView() != null) {
                    getBookInfoView().setFineBook(bookProperty.isFineBookNotFromEbk);
                }
                // Persists the synced author, name, id, type and auto-order value.
                DBAdapter.getInstance().updateBook(bookItem);
            }
        }
    }

    public boolean isChapterMissing(int index) {
        // Without a core, no chapter counts as missing; otherwise a chapter is missing when the
        // core's catalog lacks it.
        if(core == null) {
            return false;
        } else {
            return !core.hasCatalogChapter(index);
        }
    }

    public boolean isChapterListCompleted() {
        // Requires a prior loadChapterList or loadChapters call, since chapterList is created only
        // there.
        return chapterList.getIsCompleted();
    }

    @Override
    public void onPageFlip(float previous, float curr) {
        // The new-chapter count is cleared on every flip, before the base handling runs.
        bookItem.mNewChapCount = 0;
        super.onPageFlip(previous, curr);
        if (TtsPlayerHelper.isTtsActive()) {
            TtsPlayerHelper.pauseTts();
            TtsPlayerHelper.releaseTts();
        }
        // In voice play state 3, the current voice chapter is saved to read history. If a stored
        // book record of type 26 exists, the history is written through that record, which is
        // marked read when the chapter index is non-zero. Otherwise the history is built straight
        // from the chapter bean.
        if (VoicePlayerManager.getInstance().getPlayState() == 3) {
            ChapterBean ct = VoicePlayerManager.getInstance().getCurrentBean();
            if (ct != null) {
                BookItem bookItem = DBAdapter.getInstance().queryBookID(ct.mBookId, 26);
                if (bookItem != null) {
                    bookItem.mCurChapName = ct.mChapterName;
                    bookItem.mCurChapIndex = ct.mChapterId;
                    if (bookItem.mCurChapIndex != 0) {
                        bookItem.mHasRead = 1;
                    }
                    bookItem.mReadPercent = ct.percent;
                    ReadHistoryDBAdapter.getInstance().updateReadHistory(ReadHistoryModel.create(bookItem, 26));
                } else {
                    ReadHistoryDBAdapter.getInstance().updateReadHistory(new ReadHistoryModel(ct, VoicePlayerManager.getInstance().resourceType));
                }
            }
        }
    }

    @Override
    public ArrayList<ChapterItem> loadChapterList(boolean isFirstLoad, MsgLiveData<ArrayList<ChapterItem>> msgLiveData) {
        // The first call syncs book info, creates the list and returns its init result, and
        // isFirstLoad is ignored. Later calls refresh the message channel and fetch through the
        // chapter loader and source.
        if (chapterList == null) {
            syncBookInfo();
            chapterList = new ValviVioChapterListXML(bookItem);
            chapterList.mMsgLiveData = msgLiveData;
            return chapterList.init();
        } else {
            chapterList.mMsgLiveData = msgLiveData;
            return chapterList.getChapters(isFirstLoad,getChapterLoader(),getChapterSource());
        }
    }

    /**
     * 打开并定位
     */
    @Override
    public boolean openAtPosition() {
        // Needs an open core. Book info is synced, and read and page state are prepared and reset,
        // before the core seeks to the saved position.
        if (core == null) {
            return false;
        }
        syncBookInfo();
        prepareReadState();
        resetPageState();
        String pos = readPosition;
        LOG.I("AbsBook", "openPosition:" + pos);
        return core.openPosition(pos, positionFlag);
    }

    @Override
    public IHttpStream getResourceStream() {
        // Built once and reused. isOpen reports whether the core has the book open.
        if (httpStream == null) {
            httpStream = new IHttpStream() {
                @Override
                public boolean acceptRange() {
                    // 支持Range
                    return true;
                }

                @Override
                public boolean isOpen() {
                    return core.isBookOpened();
                }

                @Override
                public boolean writeStream(OutputStream os, String action, int start, int end) throws IOException {
                    // The resource path comes from the request's path query parameter; when it is
                    // missing or empty, the response is a 404.
                    Uri uri = Uri.parse(action);
                    String resFile = uri.getQueryParameter("path");
                    if (resFile == null || resFile.equals("")) {
                        HttpConnection.send404Response(os, action);
                    } else {
                        String contentType = HttpConnection.getContentType(resFile);
                        byte[] data = new byte[10240];
                        int size;
                        resStream = core.createResStream(resFile);
                        try {
                        int fileSize = resStream.available();
                        // A negative start means no range was requested, so the whole resource is
                        // streamed using its available size.
                        if (start < 0) {
                            HttpConnection.sendOkResponse(os, resStream.available(), contentType);
                            while ((size = resStream.read(data)) > 0) {
                                os.write(data, 0, size);
                            }
                            os.flush();
                            os.close();
                        } else {
                            resStream.skip(start);
                            // The range end is clamped to the file size. For example, start 100,
                            // end 5000 and a size of 3000 give endPos 3000 and a body of 2900
                            // bytes.
                            int endPos = end > fileSize ? fileSize : end;
                            int byteSize = endPos - start;
                            HttpConnection.sendOkResponse(os, byteSize, contentType, start, endPos, fileSize);
                            int hasRead = byteSize;
                            while (hasRead > 0) {
                                // 不超出请求范围读取
                                size = resStream.read(data, 0, Math.min(data.length, hasRead));
                                // Stops early if the resource runs out before the expected byte
                                // count.
                                if (size <= 0) {
                                    break;
                                }
                                os.write(data, 0, size);
                                hasRead -= size;
                            }
                            os.flush();
                            os.close();
                        }
                        } finally {
                            // The resource stream is closed even if writing throws, while the
                            // output stream is closed only on the normal paths.
                            resStream.close();
                        }
                    }
                    // Returns false on every path, including after a full write.
                    return false;
                }
            };
        }
        return httpStream;
    }

    @Override
    public int getChapListVersion() {
        // With no list loaded the version is 0; otherwise a positive server version is preferred
        // over the locally stored one.
        if (chapterList == null) {
            return 0;
        }
        if (chapterList.mServerChapListVersion > 0) {//后台返回的版本
            return chapterList.mServerChapListVersion;
        }
        return chapterList.mLocalChapListVersion;//本地存储的版本
    }

    @Override
    public int getChapListPvs() {
        return chapterList == null ? 0 : chapterList.mChapListPvs;
    }

    @Override
    public ArrayList<ChapterItem> loadChapters(boolean forceReload) {
        // Same lazy creation as loadChapterList, but any earlier message channel is cleared, and
        // forceReload takes effect only after the first call.
        if (chapterList == null) {
            syncBookInfo();
            chapterList = new ValviVioChapterListXML(bookItem);
            chapterList.mMsgLiveData = null;
            return chapterList.init();
        } else {
            chapterList.mMsgLiveData = null;
            return chapterList.getChapters(forceReload,getChapterLoader(),getChapterSource());
        }
    }

    @Override
    public int getChapterBatchSize() {
        return 24;
    }

    /**
     * 对 startIndex 之后未缓存的章节，按间隔依次发起下载
     */
    @Override
    public void prefetchChapters(int startIndex) {
        // Nothing is fetched until syncBookInfo has obtained book properties.
        if(bookProperty == null)
            return;
        int CHAPTER_COUNTER_PER_PAGE = NormeZaQueue.getInstance().getDownloadCount();
        // Both ends of the range are inclusive, starting after startIndex. For example, startIndex
        // 9 with a download count of 5 checks chapters 10 through 15.
        int startChapId = startIndex + 1;
        int endChapId = startChapId + CHAPTER_COUNTER_PER_PAGE;
        LOG.I("GZGZ_FEE", "downLoadChapByCache startChapId:" + startChapId + "___endChapId:" + endChapId);
        long time = 0;
        for (int i = startChapId; i <= endChapId; i++) {
            String chapFilePath = PATH.getValviVioChapPathName(bookProperty.getBookId(), i);
            // Only chapters whose file is absent are requested, and existing files do not advance
            // the delay.
            if (!FILE.isExist(chapFilePath)) {
                LOG.I("GZGZ_FEE", "chapFilePath:不存在，尝试请求：" + chapFilePath);
                // Unlock eligibility is decided now, without a coupon, and passed along to the
                // delayed download.
                final boolean tryParam = cacheChapter(i, bookItem, false);
                int targetChapId = i;
                // Downloads are posted to the application handler with growing delays. The first
                // runs at once and each later one waits one more unlock interval: 0, one interval,
                // two intervals, and so on.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayToFreeHelper.getInstance().startDownloadChapter(bookProperty.getBookId(),
                                targetChapId, new StatusObserver() {
                                    @Override
                                    public void update(ObservableSource observable, boolean isSuccess, Object valueobj) {
                                        // Each chapter's outcome is broadcast separately: 90073
                                        // with the chapter id on success, 90072 with the book and
                                        // chapter ids on failure.
                                        if (isSuccess) {
                                            APP.sendMessage(90073, Integer.valueOf(targetChapId));
                                        } else {
                                            APP.sendMessage(90072, bookProperty.getBookId(), targetChapId);
                                        }
                                    }
                                }, true, tryParam, bookProperty.bookHasToken());
                    }
                }, time);
                LOG.I("GZGZ_FEE", "time=" + time);
                time = time + UnlockMoreManager.getInstance().getIntervalTime();
            }
        }
    }
}
