package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

/**
 * Claims the reward of a reward video watched while reading (URL_REWARD_VIDEO_REPORT: the video's
 * setting id and position); hide drops a claim still on its way.
 */
public class ReadTaskFetcher {
    private int hideCount;

    public void requestReward(String settingId, String positionId, boolean again, final RewardOrderFetcher.Callback callback) {
        final int hideCountAtStart = hideCount;
        String url = URL.URL_REWARD_VIDEO_REPORT + "settingId=" + settingId + "&position=" + positionId + "&again=" + (again ? 1 : 0);
        FetchReply.get(URL.appendURLParam(url), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                if (callback != null && hideCountAtStart == hideCount) {
                    callback.onSuccess(body);
                }
            }

            @Override
            void onError() {
                if (callback != null && hideCountAtStart == hideCount) {
                    callback.onFail();
                }
            }
        });
    }

    public void hide() {
        hideCount++;
    }
}
