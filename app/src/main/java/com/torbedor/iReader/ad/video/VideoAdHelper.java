package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

/**
 * Tells the server what a watched reward video earned (URL_REWARD_VIDEO_REPORT): the chapters it
 * unlocks ("再看一个" in the reader), or a reward for a tap on the video. The server decides; only
 * its answer unlocks.
 */
public class VideoAdHelper {

    public interface VideoAdCallback {
        /** The server unlocked chapterCount chapters. */
        void onSuccess(int chapterCount);

        void onFail(int code, String error);
    }

    /**
     * After a reward video of the unlock position was watched to its end: the next chapterCount
     * chapters are asked to be unlocked; source is the video's tactic position ("VIDEOUNLOCKAND").
     */
    public static void showUnlockVideo(String positionId, final int chapterCount, String source, final VideoAdCallback callback) {
        String url = URL.URL_REWARD_VIDEO_REPORT + "id=" + positionId + "&from=" + source + "&count=" + chapterCount;
        PluginRely.getUrlString(false, URL.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (callback == null) {
                    return;
                }
                if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    callback.onFail(-1, "net error");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        callback.onFail(code, json.optString("msg"));
                        return;
                    }
                    JSONObject body = json.optJSONObject("body");
                    callback.onSuccess(body == null ? chapterCount : body.optInt("count", chapterCount));
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        }, null);
    }

    /** A tap on a reward video that carries its own reward (its type, amount and place). */
    public void reportClickReward(int rewardType, String rewardNum, String rewardPos) {
        String url = URL.URL_REWARD_VIDEO_REPORT + "from=click&type=" + rewardType + "&num=" + rewardNum + "&position=" + rewardPos;
        PluginRely.getUrlString(false, URL.appendURLParam(url), null, null);
    }
}
