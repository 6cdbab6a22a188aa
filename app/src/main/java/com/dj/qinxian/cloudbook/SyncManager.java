/*
 * Makes one request for the cloud book list and hands the parsed reply to a callback. start
 * creates the HttpChannel and its listener, then asks for the list changed since syncTime. A
 * string reply goes to deliver, which parses the JSON into CloudBooks or reports an error. cancel
 * sets a flag that the listener checks first, so no callback runs after it.
 */
package com.dj.qinxian.cloudbook;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudSyncCallback;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sync of the cloud books: the books changed since a time, asked of the backend; the callback
 * hears the books or the error on the network thread, unless cancelled before.
 */
public class SyncManager {
    public static final String URL_CLOUD_BOOK_LIST = URL.URL_BASE_PHP + "/zyapi/cloud/book/list";

    private final CloudSyncCallback<CloudBook> mCallback;
    /**
     * Set only in start; a cancel before start just sets the flag.
     */
    private HttpChannel mChannel;
    /**
     * Volatile because cancel may be called on another thread than the network thread that reads
     * it.
     */
    private volatile boolean mCancelled;

    SyncManager(CloudSyncCallback<CloudBook> callback) {
        mCallback = callback;
    }

    void start(long syncTime) {
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                if (mCancelled) {
                    return;
                }
                // Events other than an error or a finished string are ignored.
                if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                    mCallback.onError(String.valueOf(data));
                } else if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    deliver((String) data);
                }
            }
        });
        // For example, syncTime 0 sends "…/zyapi/cloud/book/list?updateTime=0".
        mChannel.getUrlString(URL.appendURLParam(URL_CLOUD_BOOK_LIST + "?updateTime=" + syncTime));
    }

    private void deliver(String reply) {
        List<CloudBook> books = new ArrayList<>();
        int total;
        try {
            JSONObject json = new JSONObject(reply);
            // A reply without "code" reads as -1 and is reported as an error with its "msg".
            if (json.optInt("code", -1) != 0) {
                mCallback.onError(json.optString("msg"));
                return;
            }
            JSONObject body = json.getJSONObject("body");
            JSONArray list = body.getJSONArray("books");
            // With no "total", the count of books in this reply stands in.
            total = body.optInt("total", list.length());
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                CloudBook book = new CloudBook();
                // "bookId" and "name" are required: getInt or getString throws when one is
                // missing, and the whole reply becomes an error with no partial list; the other
                // fields fall back to 0 or "".
                book.mBookId = item.getInt("bookId");
                book.setBookName(item.getString("name"));
                book.mAuthor = item.optString("author");
                book.mUpdateTime = item.optLong("updateTime");
                book.mLastestCid = item.optInt("lastestCid");
                book.mResType = item.optInt("type");
                book.mStatus = item.optInt("status");
                // With no "fileName", a book named "Foo" gets PATH.getBookDir() + "Foo.epub".
                book.setFilePath(PATH.getBookDir() + item.optString("fileName", book.getBookName() + ".epub"));
                books.add(book);
            }
        } catch (Exception e) {
            mCallback.onError(e.toString());
            return;
        }
        mCallback.onSuccess(0, books, total, books.size());
    }

    public void cancel() {
        mCancelled = true;
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
