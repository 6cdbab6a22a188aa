/*
 * A static facade over an ad module that the code reaches only through an AdProxy from
 * ProxyFactory. Each request method fetches a proxy, fills a Bundle whose "transact_command" names
 * the action, and passes it to transact, sometimes with a Callback, then reads any answer from the
 * returned Bundle. When no proxy is available every method does nothing and returns false, 0, ""
 * or null, so callers must tolerate those fallbacks. Several getters share the "get_video_data"
 * command and pick the wanted field through "param_video". Two helpers inspect callback Bundles
 * for a "video_callback_type" without touching the proxy.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;

/**
 * 视频解锁帮助类
 */
public class RewardVideoHelper {

    /**
     * 播放激励视频
     */
    public static void showVideo(String position, String tacticPos, int requestCount, Callback callback) {
        // A proxy is requested anew on each call; no instance is cached, so a module that becomes
        // available later is picked up by the next call.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // "param_fee_unit" carries requestCount unchanged; the other video methods that take a
            // requestCount pass it under the same key.
            bundle.putInt("param_fee_unit", requestCount);

            // The reply Bundle is ignored; the outcome of playback reaches the caller only through
            // callback.
            proxy.transact(bundle, callback);
            // Only this variant marks MineRely as having played a reward video, and it does so
            // right after transact returns, whatever the ad module did with the request.
            MineRely.setPlayRewardVideo(true);
        }
    }

    /**
     * 播放激励视频
     */
    public static void showVideoWithStyle(String position, String tacticPos, String reqParams, int requestCount, Callback callback, int style1, String... params) {
        // Same request as showVideoWithSource, plus an optional style value for the ad wall event.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putString("param_source", reqParams);
            bundle.putInt("param_fee_unit", requestCount);
            // Only the first vararg is forwarded as "param_video_extra1"; any further values are
            // dropped, and with none the key is absent rather than null.
            if (params != null && params.length > 0) {
                bundle.putString("param_video_extra1", params[0]);
            }
            // The style is included only when EventBuild accepts it, so an invalid value leaves
            // the key out and the ad module sees no style at all.
            if(EventBuild.isValidStyle1Value(style1)){
                bundle.putInt("param_ad_wall_event_style1", style1);
            }
            proxy.transact(bundle, callback);
        }
    }

    /**
     * 播放激励视频
     */
    public static void showBookVideo(String position, String tacticPos, String bookId, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // Unlike the other show methods, no request count or source is sent; the book id is
            // the only extra parameter.
            bundle.putString("param_video_bookid", bookId);
            proxy.transact(bundle, callback);
        }
    }

    /**
     * 播放激励视频
     */
    public static void showVideoWithSource(String position, String tacticPos, String reqParams, int requestCount, Callback callback, String... params) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putString("param_source", reqParams);
            bundle.putInt("param_fee_unit", requestCount);
            // As in showVideoWithStyle, extra params beyond the first are ignored.
            if (params != null && params.length > 0) {
                bundle.putString("param_video_extra1", params[0]);
            }
            proxy.transact(bundle, callback);
        }
    }

    /**
     * 播放激励视频
     */
    public static void showVideoSimple(String position, String tacticPos, int requestCount, Callback callback) {
        // Builds exactly the request of showVideo but leaves the MineRely play flag untouched, for
        // callers that must not set it.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putInt("param_fee_unit", requestCount);
            proxy.transact(bundle, callback);
        }
    }

    /**
     * 播放被动式激励视频
     *
     * @return 是否可以播放
     */
    public static boolean showPassiveVideo(long times, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // The command string differs in case from the other commands ("Video"), so it must be
            // sent exactly as written.
            bundle.putString("transact_command", "show_passive_Video");
            bundle.putString("position_id", "READ_EXIT");
            bundle.putLong("read_time", times);
            // The request Bundle variable is reused to hold the reply, so after this line it no
            // longer refers to what was sent.
            bundle = proxy.transact(bundle, callback);
            // The answer is encoded in the reply's own "transact_command" value; the comparison is
            // case-sensitive, and any other value, a missing key or a null reply all count as
            // "cannot show".
            if (bundle != null && "passiveWatchVideoCanshow".equals(bundle.getString("transact_command"))) {
                return true;
            }
        }
        // Reached both when there is no proxy and when the module declines, so false does not
        // distinguish the two.
        return false;
    }

    /**
     * 获取免费视频标记
     */
    public static String getFreeVideoTag() {
        if (MultiPackageUtil.isSpeed());
        return "VIDEOFREE";
    }

    /** The exempt-ad bubble's text as the ad module words it; "" without one. */
    public static String getFreeAdTip() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_free_ad_tip");
            // Passes a null callback because the tip is returned synchronously in the reply.
            Bundle result = proxy.transact(bundle, null);
            if (result != null) {
                // A reply without "free_ad_tip" also yields "", matching the no-proxy and
                // null-reply paths.
                return result.getString("free_ad_tip", "");
            }
        }
        return "";
    }

    /** Stops the reading page's mid-draw video ad from playing (a dialog covers the page). */
    public static void pauseMidDrawAd() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Fire-and-forget: no callback and the reply is discarded, so the caller cannot learn
            // whether an ad was actually paused.
            bundle.putString("transact_command", "command_pause_mid_draw");
            proxy.transact(bundle, null);
        }
    }

    /** Closes the reading page's mid-draw video ad. */
    public static void closeMidDrawAd() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Like pauseMidDrawAd, the result is discarded; callers get no confirmation that the
            // ad closed.
            bundle.putString("transact_command", "command_close_mid_draw");
            proxy.transact(bundle, null);
        }
    }

    /**
     * 获取视频解锁数据
     */
    public static Bundle getVideoUnlockData() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_unlock_data");
            // The module's reply is returned as-is, so it may itself be null even when a proxy
            // exists.
            return proxy.transact(bundle, null);
        }
        return null;
    }

    /** The ad config's listening reservoir tactic (param_tts_reservoir_task); null without an ad module. */
    public static Bundle getReservoirBundle() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_tts_reservoir_data");
            // Returns the raw reply; callers must read the tactic keys themselves and handle a
            // null reply.
            return proxy.transact(bundle, null);
        }
        return null;
    }

    /**
     * 获取激励视频位置数据
     */
    public static Bundle getVideoData(String position, String tacticPos, int requestCount) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Without a "param_video" selector this asks for the position data as a whole, while
            // getVideoText, getVideoPic and getVideoInterval send the same command with a
            // selector.
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putInt("param_fee_unit", requestCount);
            return proxy.transact(bundle, null);
        }

        return null;
    }

    /**
     * 获取激励视频文案
     */
    public static String getVideoText(String position, String tacticPos, int requestCount) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // The selector value doubles as the key under which the reply carries the text.
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", requestCount);
            Bundle result = proxy.transact(bundle, null);
            if (result == null) {
                return "";
            }
            // If the reply has no "param_get_text" entry this returns null, whereas a null reply
            // or a missing proxy yields "".
            return (String) result.get("param_get_text");
        }

        return "";
    }

    /**
     * 获取剩余次数
     */
    public static int getRemainCount(String position, String tacticPos) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Uses the "get_tacpos_data" command rather than "get_video_data", and sends no
            // request count.
            bundle.putString("transact_command", "get_tacpos_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            Bundle result = proxy.transact(bundle, null);
            if (result == null) {
                return 0;
            }
            return (int) result.get("remainCount");
        }

        return 0;
    }

    /**
     * 获取激励视频文案数据
     */
    public static Bundle getVideoDataText(String position, String tacticPos, int requestCount) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // Sends the same request as getVideoText but hands back the whole reply so callers can
            // read more than the text.
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", requestCount);
            return proxy.transact(bundle, null);
        }
        return null;
    }


    /**
     * 获取TTS视频解锁数据
     */
    public static Bundle getTtsVideoUnlockData() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // This command is spelled in upper case, unlike the lower-case video-unlock command in
            // getVideoUnlockData.
            bundle.putString("transact_command", "GET_TTS_VIDEO_UNLOCK_DATA");
            return proxy.transact(bundle, null);
        }
        return null;
    }

    /**
     * 获取激励视频图标
     */
    public static String getVideoPic(String position, String tacticPos, int requestCount) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // Selects the icon field; the reply carries it under "param_get_pic".
            bundle.putString("param_video", "param_get_pic");
            bundle.putInt("param_fee_unit", requestCount);
            Bundle result = proxy.transact(bundle, null);
            // No reply gives null, while a reply without the key gives "" below, so callers should
            // check for both.
            if (result == null) {
                return null;
            }
            return result.getString("param_get_pic", "");
        }

        return null;
    }


    /**
     * 获取ecpm
     *
     * @param position 位置
     */
    public static Bundle getEcpmNum(String position) {

        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Reading and resetting ecpm share this command; "param_action" chooses between them.
            bundle.putString("transact_command", "command_action_ecpm");
            bundle.putString("param_ecpm_position", position);
            // The action value is what distinguishes this read from the reset sent by resetEcpm.
            bundle.putString("param_action", "command_action_get_ecpm_num");
            return proxy.transact(bundle, null);
        }

        return null;
    }

    /**
     * 获取阅读页视频策略
     */
    public static Bundle fetchVideoPageTactic() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_fetch_video_page_tactic");
            // The position is fixed to "VIDEO_READ_PAGE", so this always asks about the reading
            // page.
            bundle.putString("position_id", "VIDEO_READ_PAGE");
            return proxy.transact(bundle, null);
        }

        return null;
    }

    /**
     * 重置ecpm
     *
     * @param position 位置
     */
    public static void resetEcpm(String position) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_action_ecpm");
            // Same command and position key as getEcpmNum with the reset action, and the reply is
            // discarded.
            bundle.putString("param_action", "command_action_get_ecpm_reset");
            bundle.putString("param_ecpm_position", position);
            proxy.transact(bundle, null);
        }
    }


    /**
     * 预加载被动版
     */
    public static void preloadPassiveVideo() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // No position is sent; compare preloadVideo, which names the position to warm up.
            bundle.putString("transact_command", "preload_passive_video");
            proxy.transact(bundle, null);
        }
    }

    /**
     * 预加载视频
     */
    public static void preloadVideo(String position) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Only the position is sent; no tactic position or request count takes part in
            // preloading.
            bundle.putString("transact_command", "preload_video");
            bundle.putString("reward_video_position", position);
            proxy.transact(bundle, null);
        }
    }

    /**
     * 判断是否特定类型的callback
     */
    public static boolean isCallbackType(Bundle bundle, String type) {
        if (bundle == null)
            return false;
        // A missing type and an empty type are treated alike: both log and return false.
        String result = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(result)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return false;
        }
        // Matching ignores case, so "Reward" and "reward" both match a type of "reward".
        return result.equalsIgnoreCase(type);
    }

    /**
     * 获取视频解锁及策略
     */
    public static Bundle fetchVideoUnlockAndTactic() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_fetch_videounlockand_tactic");
            return proxy.transact(bundle, null);
        }

        return null;
    }

    /**
     * 判断是否展示激励视频
     */
    public static boolean isShowVideo(String position, String tacticPos, int requestCount) {
        // A one-element array holds the answer; it starts false so every path without a usable
        // reply returns false.
        final boolean[] result = {false};
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putInt("param_fee_unit", requestCount);
            Bundle rBundle = proxy.transact(bundle, null);
            if (rBundle != null) {
                // getBoolean yields false when the reply lacks "param_is_show_video".
                result[0] = rBundle.getBoolean("param_is_show_video");
            }
        }
        return result[0];
    }

    /**
     * 判断是否奖励回调
     */
    public static boolean isRewardCallback(Bundle bundle) {
        if (bundle == null)
            return false;
        String result = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(result)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return false;
        }
        // Equivalent to isCallbackType(bundle, "param_video_callback_reward"), including the
        // logging and the null and empty handling.
        return result.equalsIgnoreCase("param_video_callback_reward");
    }

    /**
     * Asks whether a video is currently showing for the given position, sending the same
     * parameters as showVideoWithSource but with the "is_video_showing" command; returns false
     * without a proxy or reply.
     */
    public static boolean isVideoShowingWithSource(String position, String tacticPos, String reqParams, int requestCount, Callback callback, String... params) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        boolean ret = false;
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_video_showing");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putString("param_source", reqParams);
            bundle.putInt("param_fee_unit", requestCount);
            if (params != null && params.length > 0) {
                bundle.putString("param_video_extra1", params[0]);
            }
            // The callback is forwarded along with the query, so the module may also report
            // through it besides the synchronous reply.
            Bundle rBundle = proxy.transact(bundle, callback);
            if(rBundle != null){
                // The reply key repeats the command name; a reply without it counts as not
                // showing.
                ret = rBundle.getBoolean("is_video_showing", false);
            }
        }
        return ret;
    }

    /**
     * 查询3VIDEOISSHOW状态
     */
    public static boolean isThirdVideoShowing() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null)
            return false;
        Bundle bundle = new Bundle();
        // The command string doubles as the reply key read below.
        bundle.putString("transact_command", "3VIDEOISSHOW");
        Bundle reponse = proxy.transact(bundle, null);
        if (reponse == null)
            return false;
        // Missing key, null reply and absent proxy all give false.
        return reponse.getBoolean("3VIDEOISSHOW", false);
    }

    /**
     * 获取激励视频间隔时长
     */
    public static int getVideoInterval(String position, String tacticPos, int requestCount) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            // Selects the interval field; the reply carries it as an int under
            // "param_get_interval".
            bundle.putString("param_video", "param_get_interval");
            bundle.putInt("param_fee_unit", requestCount);
            Bundle result = proxy.transact(bundle, null);
            if (result == null) {
                return 0;
            }
            // A reply lacking the key yields 0, the same value as no proxy or no reply, so 0
            // cannot be told apart from a real zero interval.
            return result.getInt("param_get_interval", 0);
        }

        return 0;
    }
}
