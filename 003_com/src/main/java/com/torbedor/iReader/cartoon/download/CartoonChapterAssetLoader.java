/*
 * Fetches the ids of chapters that have an asset for one cartoon book within a chapter range, and
 * delivers them to a callback on the downloader's handler. setChapterRange must be called first
 * with two non-zero ids, or loadBookIds sends no request and the callback never fires. The HTTP
 * response body goes through parseChapterIds, and a null result from it is reported as
 * onActionFailed. The other download hooks inherited from BaseDownloader do nothing here,
 * isDownloaded always answers false, and the file and path managers come from DownloadMigrator for
 * the current fileType.
 */
package com.torbedor.iReader.cartoon.download;

import androidx.annotation.NonNull;

import com.dj.guaman.callback.FeeListener;
import com.dj.guaman.fee.FeeEvent;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.AlbumDownloadController;
import com.torbedor.iReader.core.download.logic.AlbumPathProvider;
import com.torbedor.iReader.core.download.logic.BaseDownloader;
import com.torbedor.iReader.core.download.logic.DownloadMigrator;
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

public class CartoonChapterAssetLoader extends BaseDownloader {
    public static final String TAG = "gMggNgNNM";
    private String bookId;
    private int startChapterId;
    private int endChapterId;

    public CartoonChapterAssetLoader(int fileType, int storeId) {
        super(fileType, storeId);
        // The store id, written as a decimal string, becomes the bookIds query parameter.
        this.bookId = String.valueOf(storeId);
    }

    @Override
    public void loadBookInfo(int fileType, PluginRely.OnLoadBookInfoListener listener) {

    }

    @Override
    public void loadChapters(int fileType, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void loadChapter(int fileType, int catalogIndex, String destPath, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void startDownload(int fileType, String path, int index, String downloadPath) {

    }

    @Override
    public void startBatchDownload(boolean isCartoon, ArrayList<Integer> catalogs, String downloadPath, int indexesPerThread, FeeListener<FeeEvent> listener) {

    }

    @Override
    public void resumeBatchDownload(boolean isCartoon, int fileType, String downloadPath, int indexesPerThread, FeeListener<FeeEvent> listener) {

    }

    @Override
    public boolean isDownloaded(int fileType, int catalogIndex) {
        return false;
    }

    /**
     * 请求 [startChapterId, endChapterId] 区间内的章节资产，回调 cId 列表
     */
    @Override
    public void loadBookIds(final FeeListener<List<Integer>> callback) {
        // A zero on either bound skips the request entirely, and the callback is then never
        // invoked.
        if(startChapterId != 0 && endChapterId != 0) {
            // For example, storeId 42 with range 3..10 appends "bookIds=42&sid=3&eid=10" to the
            // asset URL base.
            String url = URL.URL_CARTOON_ASSET + "bookIds=" + bookId + "&sid=" + startChapterId + "&eid=" + endChapterId;
            url = URL.appendURLParam(url);
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override // com.torbedor.net.OnHttpEventListener
                public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                    // Event 0 is reported as a failure and event 5 has its body parsed. Any other
                    // event returns without calling back.
                    if (event != 0) {
                        try {
                            if (event == 5) {
                                // Parsing runs on the channel's callback thread, and only the
                                // delivery is posted to handler. An empty list from the parser
                                // still counts as success.
                                final List list = CartoonChapterAssetLoader.this.parseChapterIds((String) obj);
                                CartoonChapterAssetLoader.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (list != null) {
                                            callback.onActionSuccess(list);
                                        } else {
                                            callback.onActionFailed(null);
                                        }
                                    }
                                });
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            CartoonChapterAssetLoader.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                            return;
                        }
                    } else {
                        CartoonChapterAssetLoader.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                    }
                }
            });
            // Passes the NET_ONLY cache mode by its ordinal.
            httpChannel.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
        }
    }

    /**
     * Neither order nor zero is checked here. The values are only read by the next loadBookIds
     * call.
     */
    public void setChapterRange(int start, int end) {
        this.startChapterId = start;
        this.endChapterId = end;
    }

    /**
     * 图书全下:
     * "asset"--true--
     */
    private List<Integer> parseChapterIds(String json) {
        // Returns null on empty input, a missing "res", a missing or empty bookAssetList, a null
        // first entry or an empty chapterAssetList. Only the first book entry is read.
        if(STR.isEmptyNull(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resJsonObject = jsonObject.optJSONObject("res");
            if(resJsonObject == null) {
                return null;
            }
            JSONArray bookAssetListArray = resJsonObject.optJSONArray("bookAssetList");
            if(bookAssetListArray == null || bookAssetListArray.length() == 0) {
                return null;
            }
            JSONObject bookAssetObject = (JSONObject) bookAssetListArray.get(0);
            if (bookAssetObject == null) {
                return null;
            }
            // When the book-level "asset" flag is true, every chapter's cId is taken whatever its
            // own flag. For example, chapters {cId 3, asset true} and {cId 4, asset false} give
            // [3] when the book flag is false and [3, 4] when it is true.
            boolean isBookAllDL = bookAssetObject.optBoolean("asset");
            JSONArray chapterAssetsArray = bookAssetObject.optJSONArray("chapterAssetList");
            if(chapterAssetsArray == null || chapterAssetsArray.length() == 0) {
                return null;
            }

            List<Integer> chapterIds = new ArrayList<>();
            for (int j = 0; j < chapterAssetsArray.length(); j++) {
                // A non-object element throws ClassCastException, which is not a JSONException, so
                // it leaves this method and reaches the catch in loadBookIds.
                JSONObject chapterAssetObject = (JSONObject) chapterAssetsArray.get(j);
                if (chapterAssetObject == null) {
                    continue;
                }

                if (!isBookAllDL) {
                    boolean isChapterDL = chapterAssetObject.optBoolean("asset");
                    // optInt yields 0 when "cId" is missing, so such a chapter adds 0 to the list.
                    int chapterId = chapterAssetObject.optInt("cId");
                    if (isChapterDL) {
                        chapterIds.add(chapterId);
                    }
                } else {
                    chapterIds.add(chapterAssetObject.optInt("cId"));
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
    public AlbumDownloadController getFileManager() {
        // Looked up on each call from the inherited fileType, so no manager is cached here.
        return DownloadMigrator.getInstance().fileManagerFor(fileType);
    }

    @NonNull
    @Override
    public AlbumPathProvider getPathManager() {
        return DownloadMigrator.getInstance().pathManagerFor(fileType);
    }
}
