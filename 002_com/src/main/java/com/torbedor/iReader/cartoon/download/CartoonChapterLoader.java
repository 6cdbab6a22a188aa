/*
 * Asks the server which chapters of one cartoon book, within a chapter id range, the user holds
 * assets for, and returns their ids through a callback. setChapterRange must run first with two
 * non-zero ids. queryDownloadedChapters then builds the request URL from bookIds and that range,
 * sends it over HttpChannel, and hands the body to parseChapterIds. Every outcome the listener
 * handles is posted through mainHandler to the caller's ActionCancelListener. Path and file
 * management are looked up from DownloadTaskManager by book type.
 */
package com.torbedor.iReader.cartoon.download;

import androidx.annotation.NonNull;

import com.dj.qinxian.listener.ActionCancelListener;
import com.dj.qinxian.fee.FeeResult;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.BaseDownloadLogic;
import com.torbedor.iReader.core.download.logic.DownloadFileManager;
import com.torbedor.iReader.core.download.logic.DownloadPathProvider;
import com.torbedor.iReader.core.download.logic.DownloadTaskManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonChapterLoader extends BaseDownloadLogic {
    public static final String TAG = "qqqXqqNqNNN";

    private int startChapterId;
    private int endChapterId;
    /**
     * Decimal string of the book id, set once in the constructor and used as the bookIds query
     * value, so each request names exactly one book.
     */
    private String bookIds;

    public CartoonChapterLoader(int bookType, int bookId) {
        super(bookType, bookId);
        bookIds = String.valueOf(bookId);
    }

    /**
     * Reads res.bookAssetList[0].chapterAssetList and returns null when the input is empty or any
     * level is missing or empty. If the book entry's asset flag is true, every chapter's cId is
     * kept; otherwise only chapters whose own asset flag is true are kept. Example: book asset
     * false with chapters {cId 3, asset true} and {cId 4, asset false} gives [3]. A non-empty
     * chapter list where no chapter qualifies gives an empty list, not null.
     */
    private List<Integer> parseChapterIds(String jsonRespones) {
        if (STR.isEmptyNull(jsonRespones)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonRespones);
            jsonObject = jsonObject.optJSONObject("res");

            if (jsonObject == null) {
                return null;
            }

            JSONArray jArray = jsonObject.optJSONArray("bookAssetList");
            if (jArray == null || jArray.length() == 0) {
                return null;
            }

            // only the first book entry is read
            JSONObject itemObject = (JSONObject) jArray.get(0);
            if (itemObject == null) {
                return null;
            }

            boolean hasBookAsset = itemObject.optBoolean("asset");

            JSONArray chapterArr = itemObject.optJSONArray("chapterAssetList");

            if (chapterArr == null || chapterArr.length() == 0) {
                return null;
            }

            boolean hasChapterAsset;
            int chapterId;
            JSONObject chapterObject;

            List<Integer> chapterIds = new ArrayList<>();
            for (int j = 0; j < chapterArr.length(); j++) {
                // A non-object element makes this cast throw ClassCastException, which the
                // JSONException catch below does not handle, so it reaches the caller's catch
                // instead.
                chapterObject = (JSONObject) chapterArr.get(j);

                if (chapterObject == null) {
                    continue;
                }
                if (!hasBookAsset) {
                    hasChapterAsset = chapterObject.optBoolean("asset");
                    chapterId = chapterObject.optInt("cId");

                    if (hasChapterAsset) {
                        chapterIds.add(chapterId);
                    }
                } else {
                    // A chapter without cId is added as 0, since optInt falls back to 0.
                    chapterIds.add(chapterObject.optInt("cId"));
                }
            }
            return chapterIds;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public DownloadPathProvider getPathProvider() {
        // Delegates to the shared DownloadTaskManager, keyed by bookType.
        return DownloadTaskManager.getInstance().getPathProvider(bookType);
    }

    @NonNull
    @Override
    public DownloadFileManager getFileManager() {
        return DownloadTaskManager.getInstance().getFileManager(bookType);
    }

    /**
     * Both ids must be non-zero before queryDownloadedChapters will send a request; they become
     * the sid and eid query parameters.
     */
    public void setChapterRange(int startChapterId, int endChapterId) {
        this.startChapterId = startChapterId;
        this.endChapterId = endChapterId;
    }

    @Override
    public void downloadBook(boolean show, int bookId, String downloadPath, int chapterCount, ActionCancelListener<FeeResult> callback) {

    }

    @Override
    public void updateBookInfo(int bookId, String bookFormat, int chapterCount, String bookPath) {

    }

    @Override
    public void downloadChapters(boolean show, ArrayList<Integer> chapterIds, String bookPath, int startPos, ActionCancelListener<FeeResult> callback) {

    }

    @Override
    public void queryDownloadedChapters(ActionCancelListener<List<Integer>> callback) {
        // With an unset range the method returns without invoking either callback method, so the
        // caller gets no answer.
        if (startChapterId == 0 || endChapterId == 0) {
            return;
        }

        String url = URL.URL_CARTOON_ASSET + "bookIds=" + bookIds + "&sid=" + startChapterId + "&eid=" + endChapterId;
        url = URL.appendURLParam(url);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int status, Object obj) {
                switch (status) {
                    // request failed
                    case 0: {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                    }
                    break;
                    // response body received
                    case 5:
                        try {
                            String jsonData = (String) obj;
                            // Parsing happens inside the listener and only the result is handed to
                            // mainHandler; a null result, from an empty or malformed body, is
                            // reported as a failure.
                            final List<Integer> chapterIds = parseChapterIds(jsonData);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (chapterIds != null) {
                                        callback.onActionSuccess(chapterIds);
                                    } else {
                                        callback.onActionFailed(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                        }
                        break;
                }
            }
        });

        // The cache mode is passed as the ordinal of CacheMode.NET_ONLY, not the enum itself.
        ch.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    @Override
    public boolean isChapterDownloaded(int bookId, int chapterId) {
        return false;
    }

    @Override
    public void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener) {

    }

    @Override
    public void requestChapterList(int bookId, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void loadChapter(int bookID, int chapterIndex, String bookFormat, PluginRely.OnChapterLoadListener listener) {

    }

}
