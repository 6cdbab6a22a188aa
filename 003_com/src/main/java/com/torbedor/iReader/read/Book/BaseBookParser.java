/*
 * Base for book parsers that open a book on a background thread, report to an Android Handler, and
 * keep the book's shelf record in the database current. openParser stores the handler, marks the
 * parser open and starts a worker that runs parseBookInThread. Subclasses post results through
 * sendToHandler and sendEmptyToHandler, which send nothing once onClose has cleared the handler.
 * Capability queries default to false, zero or null, so a subclass overrides only what its format
 * supports. Bookmark calls go straight to DBAdapter and are keyed by bookItem.mID.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseBookParser extends AbsBook implements IHttpStream {
    /**
     * Receives parse results. openParser sets it and onClose clears it, so it may be null whenever
     * the parser is not open.
     */
    protected Handler handler;
    protected Thread parserThread;
    /**
     * Open flag: openParser sets it to 1 and onClose sets it to 0.
     */
    protected int openState;

    protected BaseBookParser(String str) {
        super(str);
    }

    protected final void sendToHandler(Message message) {
        // The field is copied to a local so that if onClose nulls it between the check and the
        // send, the send cannot dereference null.
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void openParser(Handler handler) {
        // State and handler are written before the thread starts, so the worker sees the handler
        // from its first message.
        this.openState = 1;
        this.handler = handler;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBookParser.this.parseBookInThread();
            }
        });
        this.parserThread = thread;
        thread.setName("Thread_OpenParser");
        this.parserThread.start();
    }

    protected final void sendEmptyToHandler(int i) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(i);
        }
    }

    @Override
    public String getCurrentTitle() {
        // Returns whatever getTitleForPosition last stored in bookItem.mCharset.
        return this.bookItem.mCharset;
    }

    public abstract String resolveFilePath(String str);

    public abstract String resolveCachePath(String str);

    /**
     * Format-neutral defaults: no position parsing, zero pages, no layout, flow, editing, search,
     * ideas or highlights. Subclasses override what they support.
     */
    @Override
    public Positon parsePosition(String str) {
        return null;
    }

    @Override
    public int getPageTotal() {
        return 0;
    }

    @Override
    public boolean isLayoutReady() {
        return false;
    }

    @Override
    public boolean isFlowMode() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    public boolean canInsertIdea(Object obj, String str) {
        return false;
    }

    public boolean canDeleteIdea(Object obj) {
        return false;
    }

    @Override
    public boolean addHighLightAt(String str, float f, float f2) {
        return false;
    }

    @Override
    public boolean removeHighLightAt(String str, float f, float f2) {
        return false;
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(this.bookItem.mID);
    }

    @Override
    public boolean removeBookMarks(ArrayList<BookMark> arrayList) {
        return DBAdapter.getInstance().deleteBookMarks(arrayList);
    }

    @Override
    public boolean addBookMark(BookMark bookMark) {
        // Deletes this book's mark at that position: the slot 002 and 004 name removeBookMark.
        return DBAdapter.getInstance().deleteBookMark(this.bookItem.mID, bookMark.mPositon);
    }

    @Override
    public ArrayList<ChapterItem> getChapterList(boolean z) {
        return null;
    }

    public abstract ChapterItem getChapterItem(Object obj);

    @Override
    public String getTitleForPosition(String str) {
        // Stores the given string where getCurrentTitle reads it, then returns it unchanged.
        this.bookItem.mCharset = str;
        return str;
    }

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return null;
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        return null;
    }

    @Override
    public void onClose() {
        try {
            this.openState = 0;
            // Pending messages with what 401 are discarded so none arrive after close. If the
            // handler is already null this line throws, and the catch still leaves openState at 0.
            this.handler.removeMessages(401);
            this.handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setViewSize(float f, float f2) {
        // Nothing is recorded unless the book is open.
        if (!isOpen()) {
            return;
        }
        this.bookItem.mReadTime = System.currentTimeMillis();
        // mID -1 means the book has no database row yet. It is inserted, and the update path,
        // including setting mHasRead to 1, is skipped this time.
        if (this.bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(this.bookItem);
            return;
        }
        this.bookItem.mHasRead = 1;
        DBAdapter.getInstance().updateBook(this.bookItem);
    }

    @Override
    public void handleTouch(Object obj, float f, float f2) {
        if (!isOpen()) {
            return;
        }
        // Same persistence as setViewSize, but mHasRead is not set. When the shelf is sorted by
        // time, the book is also moved to the front of the order.
        this.bookItem.mReadTime = System.currentTimeMillis();
        if (this.bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(this.bookItem);
            return;
        }
        DBAdapter.getInstance().updateBook(this.bookItem);
        if (BookSHUtil.isTimeSort()) {
            DBAdapter.getInstance().pushBookToFirstOrder(this.bookItem.mID);
        }
    }

    @Override
    public boolean isFineBook() {
        return false;
    }

    @Override
    public boolean isVerticalLayout() {
        return false;
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    @Override
    public boolean hasCover() {
        return false;
    }

    @Override
    public IHttpStream getHttpStream() {
        return null;
    }

    public abstract void openFile() throws IOException;
}
