/*
 * Loads a book's cached chapter list on a background thread and downloads the chapters after the
 * last known one when the list is missing, empty or unreadable, or the request forces it. The
 * download goes to a temporary ".o" file and is parsed there. When the list version is unchanged
 * it is merged with the local chapters, then renamed over the list file. The callback must be set
 * before start, because every path calls it without a null check; silent requests get no failure
 * reports.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaintListUpdater extends Thread {

    private PaintListRequest request;
    private ParserPaints paints;
    private PaintListCallback listener;
    private String listPath;
    private String tempPath;
    private HttpChannel httpChannel;
    private long lastTimeStamp;

    public PaintListUpdater(PaintListRequest request) {
        super("---CartoonPaintListThread---");
        this.listPath = PATH.getPaintListPath(request.bookId);
        this.tempPath = this.listPath + ".o";
        this.request = request;
    }

    /**
     * Serializes the list into attr, freecp (ids of free chapters only) and chapters; the file
     * written from it is what run later reads back through PaintListParser.
     */
    public static String buildPaintListJson(ParserPaints book) throws JSONException {
        JSONObject obj = new JSONObject();
        JSONObject attr = new JSONObject();
        JSONArray freePaint = new JSONArray();
        JSONArray chapsArr = new JSONArray();

        attr.put("bookId", book.mCartoonId);
        attr.put("totalcp", book.mCartoonTotalPaint);
        attr.put("author", book.mCartoonAuthor);
        attr.put("cs", book.mCartoonStatus);
        attr.put("version", book.mVersion);
        attr.put("bookName", book.mCartoonName);
        attr.put("timestamp", book.timeStamp);
        int sum = book.getPaints().size();
        for (int i = 0; i < sum; i++) {
            CartoonPaint page = book.getPaints().get(i);

            JSONObject chapter = new JSONObject();
            chapter.put("id", page.mPaintId);
            chapter.put("chapterName", page.mPaintName);
            chapter.put("size", page.mPaintSize);
            if (page.isFree) {
                freePaint.put(page.mPaintId);
            }

            chapsArr.put(chapter);
        }
        obj.put("attr", attr);
        obj.put("freecp", freePaint);
        obj.put("chapters", chapsArr);
        return obj.toString();
    }

    /**
     * Reports STATUS_START, cancels any earlier channel and clears the temp file so a stale
     * download is never parsed.
     */
    private void startDownload() {
        listener.onPaintListStatus(PaintListCallback.STATUS_START, paints, "");

        FILE.deleteFileSafe(new File(tempPath));
        if (this.httpChannel != null) {
            this.httpChannel.cancel();
        }
        String url = buildListUrl(this.paints);
        FILE.delete(tempPath);
        this.httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                switch (event) {
                    // Event 7 with the temp file present means the download finished; otherwise
                    // control falls into the failure case.
                    case 7: {
                        if (FILE.isExist(tempPath)) {
                            parseDownloadedList(tempPath);
                            return;
                        }
                    }
                    // falls through when the downloaded file is missing
                    case 0: {
                        if (!request.silent) {
                            listener.onPaintListStatus(PaintListCallback.STATUS_FAILED, paints, "");
                        }
                    }
                    default:
                        break;
                }
            }
        });
        httpChannel.getUrlFile(url, tempPath);
    }

    private void parseDownloadedList(String path) {
        // With no local list the version counts as 0, so any fetched version other than 0 replaces
        // the list outright.
        int localVersion = paints == null ? 0 : paints.mVersion;
        try {
            byte[] bts = PaintListParser.readFile(path);
            ParserPaints tempPaints = PaintListParser.parse(bts);
            if (tempPaints == null) {
                throw new NullPointerException("--List is Null--");
            } else {
                // The new list keeps the timestamp of the local list, or 0 when none was loaded.
                tempPaints.timeStamp = lastTimeStamp;
                // Same version means the request asked only for chapters from sid onward, so local
                // chapters go in at position 0 and the combined list is rewritten before the
                // rename; e.g. local 1 to 40 plus fetched 41 to 45 become one list of 45.
                if (localVersion == tempPaints.mVersion) {
                    List<CartoonPaint> item = paints == null ? null : paints.getPaints();
                    if (item != null && !item.isEmpty()) {
                        tempPaints.add(0, item);
                    }
                    FILE.writeFile(buildPaintListJson(tempPaints).getBytes("UTF-8"), path);
                    FILE.rename(path, listPath);
                    listener.onPaintListStatus(PaintListCallback.STATUS_UPDATED, tempPaints, "");
                } else {
                    // A changed version takes the downloaded file as the whole list, dropping the
                    // local chapters.
                    FILE.rename(path, listPath);
                    listener.onPaintListStatus(PaintListCallback.STATUS_UPDATED, tempPaints, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FILE.deleteFileSafe(new File(tempPath));
            if (!request.silent) {
                listener.onPaintListStatus(PaintListCallback.STATUS_FAILED, paints, "");
            }
        }
    }

    /**
     * The start id is one past the last local chapter, e.g. last id 40 gives sid=41; with no local
     * list it is sid=1 and vs=0.
     */
    private String buildListUrl(ParserPaints param) {
        String baseUrl = URL.URL_CARTOON_CHAPLIST_UPDATE;
        List<CartoonPaint> localList = param == null ? null : param.getPaints();
        int localVersion = param == null ? 0 : param.mVersion;
        int startId = 1;
        if (localList != null && localList.size() > 0) {
            startId = localList.get(localList.size() - 1).mPaintId + 1;
        }
        String url = baseUrl + "&bid=" + request.bookId + "&sid=" + startId + "&vs=" + localVersion;
        return URL.appendURLParam(request.withTimeStamp ? url + ("&timestamp=" + DATE.getFixedTimeStamp()) : url);
    }

    public void setListener(PaintListCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            byte[] bts = PaintListParser.readFile(this.listPath);
            paints = PaintListParser.parse(bts);
            // An empty list is treated like a missing one: the catch deletes the file and a
            // download follows.
            if (paints == null || paints.getSize() == 0) {
                paints = null;
                throw new NullPointerException("--List is NUll--");
            }
            lastTimeStamp = paints.timeStamp;
            listener.onPaintListStatus(PaintListCallback.STATUS_LOCAL_LOADED, paints, "");
        } catch (Exception e) {
            e.printStackTrace();
            FILE.deleteFileSafe(new File(listPath));
        } finally {
            // Runs after both outcomes: a set cancelled flag downloads even when the local list
            // loaded, and a null list always downloads.
            if (request.cancelled) {
                startDownload();
                return;
            }
            if (paints == null) {
                startDownload();
                return;
            }
        }
    }

    /**
     * The first constructor stores its sign argument as cancelled, which forces a download in run,
     * and leaves withTimeStamp false.
     */
    public static class PaintListRequest {

        public boolean cancelled;
        public boolean silent;
        public boolean withTimeStamp;
        public String bookId;

        public PaintListRequest(boolean sign, boolean silent, String bookId) {
            this(sign, silent, false, bookId);
        }

        public PaintListRequest(boolean sign, boolean silent, boolean withTimeStamp, String bookId) {
            this.cancelled = sign;
            this.silent = silent;
            this.withTimeStamp = withTimeStamp;
            this.bookId = bookId;
        }
    }
}
