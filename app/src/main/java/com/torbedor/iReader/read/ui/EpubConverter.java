package com.torbedor.iReader.read.ui;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.NameValueBean;

/**
 * Switches the reader from a TXT book to its EPUB: a second layout engine opens the EPUB at the
 * given path, laid out at the page's size, and the result goes to the live data (type 1 done, 3
 * failed, with the engine's error). The reading screen then takes the engine, the book and the path
 * over; the engine's messages go to the message listener.
 */
public class EpubConverter implements JNIEventCallback {

    /** An engine message of the converted book. */
    public interface MessageListener {
        void onMessage(Message message);
    }

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAIL = 3;

    public final String bookPath;
    public LayoutCore layoutCore;
    public AbsBook book;
    private BookBrowserFragment fragment;
    private MsgLiveData<NameValueBean> liveData;
    private MessageListener messageListener;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (messageListener != null) {
                messageListener.onMessage(msg);
            }
        }
    };

    public EpubConverter(String bookPath, Object unused, BookBrowserFragment fragment) {
        this.bookPath = bookPath;
        this.fragment = fragment;
        book = AbsBook.createBook(bookPath);
        if (book != null) {
            layoutCore = new LayoutCore(new JNIHandler() {
                @Override
                public Handler getHandler() {
                    return handler;
                }
            });
            layoutCore.setEventCallback(this);
        }
    }

    public void bindFragment(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /** A later result goes to this live data. */
    public void attachLiveData(MsgLiveData<NameValueBean> liveData) {
        this.liveData = liveData;
    }

    /** Opens the EPUB, laid out at the page's size (the screen's when not known). */
    public void startConvert(int pageWidth, int pageHeight, MsgLiveData<NameValueBean> liveData) {
        this.liveData = liveData;
        if (pageWidth > 0 && pageHeight > 0) {
            layoutCore.onSurfaceChange(pageWidth, pageHeight);
        }
        if (fragment != null) {
            fragment.applyReadConfig(layoutCore);
        }
        book.setCore(layoutCore);
        book.openIfNeeded();
    }

    @Override
    public void onBookOpened(int code) {
        if (liveData == null) {
            return;
        }
        if (code == 0 && book instanceof BaseBook && ((BaseBook) book).openAtPosition()) {
            liveData.setType(TYPE_SUCCESS);
            return;
        }
        NameValueBean failure = new NameValueBean();
        ZLError error = layoutCore.getOpenError();
        failure.setName("engine " + (error == null ? code : error.code));
        failure.setValue(error == null ? "" : error.msg);
        liveData.setData(TYPE_FAIL, failure);
    }

    @Override
    public void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount) {
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int sourceId, int position, int advId, int advertId, RectF rect, RectF failRect, int type, boolean free) {
        return null;
    }

    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int sourceId, int chapterPos, int paragraph, int offset, boolean free, boolean isLastChapter, boolean isPageUp) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapterId) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int adArea, int pageCount, RectF localRect, RectF absRect, int x, boolean free) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int adArea, int pageCount, boolean customGravity, boolean free) {
        return null;
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int position, float pageOffset, int bookCount, float drawBookCount) {
        return null;
    }

    @Override
    public void onDrawPageAdItem(PageView pageView, JNIAdItem item) {
    }

    @Override
    public void onAdRectChanged(RectF rect) {
    }
}
