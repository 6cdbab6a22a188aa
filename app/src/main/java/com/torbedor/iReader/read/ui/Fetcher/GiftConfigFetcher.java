/*
 * Builds the chapter gift url from the book id and chapter id and hands the GET to FetchReply,
 * which calls onBody on the main thread only for a reply whose code is 0, and onFail otherwise.
 * The body's fields are copied into a new AuthorThankBean.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.AuthorThankBean;

import org.json.JSONObject;

/** The gift settings of a book's chapter (URL_CHAP_GIFT): whether gifts and the author's thanks show. */
public class GiftConfigFetcher {

    public interface FetchListener {
        void onSuccess(AuthorThankBean gifts);

        void onFail();
    }

    public void fetch(String bookId, int chapterId, final FetchListener listener) {
        FetchReply.get(URL.appendURLParam(URL.URL_CHAP_GIFT + "&bid=" + bookId + "&cid=" + chapterId), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                AuthorThankBean bean = new AuthorThankBean();
                // show and showAuthorThank come as integers and only 1 means true; a missing key
                // reads as 0, so false.
                bean.show = body.optInt("show") == 1;
                bean.showAuthorThank = body.optInt("showAuthorThank") == 1;
                bean.targetBook = body.optBoolean("targetBook");
                bean.authorThankContent = body.optString("authorThankContent");
                bean.url = body.optString("url");
                bean.authorName = body.optString("authorName");
                bean.authorAvatar = body.optString("authorAvatar");
                listener.onSuccess(bean);
            }

            @Override
            void onError() {
                listener.onFail();
            }
        });
    }
}
