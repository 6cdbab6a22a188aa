package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

/**
 * Tells the server a reward video was watched to unlock chapters (URL_REWARD_VIDEO_REPORT): the
 * chapter and the reward mode; the server says whether they are unlocked.
 */
public class RewardOrderFetcher {

    public interface Callback {
        void onSuccess(Object result);

        void onFail();
    }

    /** The request's url: where it came from, the book, the chapter, the count, the reward mode, whether again. */
    public static String buildRequest(String from, String bookId, int chapterId, int count, int rewardMode, boolean again) {
        return URL.URL_REWARD_VIDEO_REPORT + "from=" + from + "&bid=" + bookId + "&cid=" + chapterId + "&count=" + count
                + "&mode=" + rewardMode + "&again=" + (again ? 1 : 0);
    }

    public void fetch(String request, final Callback callback) {
        FetchReply.get(URL.appendURLParam(request), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                if (body.optBoolean("unlocked", false)) {
                    callback.onSuccess(body);
                } else {
                    callback.onFail();
                }
            }

            @Override
            void onError() {
                callback.onFail();
            }
        });
    }
}
