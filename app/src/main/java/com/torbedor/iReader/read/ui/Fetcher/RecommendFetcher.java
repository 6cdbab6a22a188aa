/*
 * Fetches the next section of books recommended at a book's end and routes the parsed section to
 * one of three callback outcomes: data, end of list or error.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;

import org.json.JSONObject;

/** The next books the book's end recommends, from the url the server gave (or URL_RECOMMEND_BOOKS). */
public class RecommendFetcher {

    public interface FetchCallback {
        void onDataLoaded(ReadEndListData.SectionModule module);

        void onNoMoreData();

        void showError();
    }

    /**
     * A null url counts like an empty one here. The callback must be non-null, since each outcome
     * calls it unchecked, and a parsed module without valid data is reported as the end of the
     * list rather than as an error.
     */
    public void fetch(String url, final FetchCallback callback) {
        String target = url == null || url.isEmpty() ? URL.URL_RECOMMEND_BOOKS : url;
        FetchReply.get(URL.appendURLParam(target), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                ReadEndListData.SectionModule module = ReadEndListData.SectionModule.parse(body);
                if (module.hasValidData()) {
                    callback.onDataLoaded(module);
                } else {
                    callback.onNoMoreData();
                }
            }

            @Override
            void onError() {
                callback.showError();
            }
        });
    }
}
