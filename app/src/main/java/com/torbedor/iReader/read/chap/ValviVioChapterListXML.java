package com.torbedor.iReader.read.chap;

import android.util.Xml;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * The catalog of a serial book (its chapters come one by one): an XML file beside the book's
 * chapters, {@code <chaplist version="" pvs="" server="" completed="0|1"><chap id="" name=""/>...}.
 * A reload reads the file again on the loader and tells the live data when it is done.
 */
public class ValviVioChapterListXML {
    private static final String TAG = "ValviVioChapterListXML";

    /** Version of the catalog the book holds, and the one the server last gave. */
    public int mLocalChapListVersion;
    public int mServerChapListVersion;
    /** Paid chapters' version of the catalog. */
    public int mChapListPvs;
    /** Hears of a catalog read again (data: the chapters). */
    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData;

    /** The server's answer on which chapters of a book are unlocked (URL_CHAP_UNLOCK_STATUS). */
    public static class UnlockResponse {
        public int code = -1;
        public String msg;
        public Body body;

        public static class Body {
            public List<Integer> unlockChapterIds;
        }

        public boolean isValid() {
            return code == 0 && body != null;
        }

        @Override
        public String toString() {
            return "UnlockResponse{code=" + code + ", msg=" + msg + ", unlocked="
                    + (body == null ? null : body.unlockChapterIds) + "}";
        }
    }

    private static final Map<Integer, UnlockResponse> UNLOCK_RESPONSES = new ConcurrentHashMap<>();

    /** Keeps the book's unlock answer; the catalog marks its unlocked chapters. */
    public static void setUnlockResponse(int bookId, UnlockResponse response) {
        if (response != null) {
            UNLOCK_RESPONSES.put(bookId, response);
        }
    }


    private final BookItem bookItem;
    private volatile ArrayList<ChapterItem> chapters = new ArrayList<>();
    private volatile boolean completed;

    public ValviVioChapterListXML(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /** Reads the catalog file the book keeps. */
    public ArrayList<ChapterItem> init() {
        read(PATH.getChapListPathName_New(bookItem.mBookID));
        return chapters;
    }

    /**
     * The chapters read so far; with reload the file at source (the book's own when null) is read
     * again on the loader, and the live data hears of the new list.
     */
    public ArrayList<ChapterItem> getChapters(boolean reload, Executor loader, String source) {
        if (reload) {
            final String path = source == null ? PATH.getChapListPathName_New(bookItem.mBookID) : source;
            final MsgLiveData<ArrayList<ChapterItem>> live = mMsgLiveData;
            Runnable task = () -> {
                read(path);
                if (live != null) {
                    live.postData(MsgLiveData.TYPE_RESUME, chapters);
                }
            };
            if (loader == null) {
                task.run();
            } else {
                loader.execute(task);
            }
        }
        return chapters;
    }

    /** Whether the book is finished: no chapters will follow. */
    public boolean getIsCompleted() {
        return completed;
    }

    private void read(String path) {
        if (!FILE.isExist(path)) {
            return;
        }
        ArrayList<ChapterItem> list = new ArrayList<>();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("chaplist".equals(parser.getName())) {
                    mLocalChapListVersion = toInt(parser.getAttributeValue(null, "version"));
                    mServerChapListVersion = toInt(parser.getAttributeValue(null, "server"));
                    mChapListPvs = toInt(parser.getAttributeValue(null, "pvs"));
                    completed = "1".equals(parser.getAttributeValue(null, "completed"));
                } else if ("chap".equals(parser.getName())) {
                    ChapterItem item = new ChapterItem(parser.getAttributeValue(null, "name"));
                    item.mId = toInt(parser.getAttributeValue(null, "id"));
                    list.add(item);
                }
            }
            chapters = list;
        } catch (Exception ex) {
            LOG.E(TAG, "catalog " + path + ": " + ex);
        } finally {
            FILE.close(in);
        }
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
