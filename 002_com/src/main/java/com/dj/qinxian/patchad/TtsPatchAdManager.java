/*
 * Decides whether a patch ad should appear during text-to-speech listening, loads it through the
 * ad proxy and passes the ad view's replies on to a PatchAdListener. Pacing state is kept in
 * SPHelperTemp preferences so it outlives this object: a cold-launch flag, the last close time,
 * the last interrupt time and a same-day show count. Configuration arrives through the setters.
 * resolveAdKey runs shouldInterruptReading and may switch the key from PLAYERPATCH to
 * PLAYERPATCHSOUND before loadAd2 or fetchPatchTactic use it. Replies from the loaded view go
 * through getDefaultCallback, which dispatches on "transact_command"; the record methods write the
 * times and counts that the next decisions read.
 */
package com.dj.qinxian.patchad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class TtsPatchAdManager {

    public static final String TAG = "tts_ad_听书播放";


    private boolean patchEnabled;
    private boolean patchFlag;
    private long minInterruptReadTime; ////打断听书的最小阅读时长,单位秒
    /**
     * getRemainingShowCount turns this into the same-day threshold maxShowCount - 1, and 0 when it
     * is not positive.
     */
    private int maxShowCount; //最多展示的广告次数
    /**
     * shouldRequestAd multiplies this by 1000 so it can be compared with millisecond timestamps.
     */
    private int intervalSeconds; ///距离上次关闭广告的间隔时长,单位秒

    private long readTimeThreshold;
    /**
     * Filled by addAdKeys and consulted only by isAdIdAllowed, where an entry "0" lifts the
     * restriction.
     */
    private List<String> adKeys = new ArrayList<>();
    private boolean adLoaded;

    private boolean readingActive;

    private IAdView adView;
    private String adKey;
    private String adStyle;

    private PatchAdListener listener;
    /**
     * getDefaultCallback returns this when it is non-null; otherwise it builds a new anonymous
     * callback on each call.
     */
    Callback callback = null;
    /**
     * Run by the default callback when the view reports COMMAND_CHANNEL_CARD_CLOSE_AD.
     */
    Runnable closeAdCallback = null;

    public TtsPatchAdManager(String adKey) {
        this.setAdKey(adKey);
    }


    /**
     * 请求贴片广告策略
     */
    private void requestTactic(IAdView adView2) {
        // The reply is read asynchronously: a PLAYER_PATCH_AD_TACTIC command goes to
        // onPatchTactic, a null bundle or empty command goes to onFail, and any other command is
        // ignored.
        Bundle params = new Bundle();
        params.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
        adView2.transact(params, new Callback() {
            @Override
            public void onReply(Bundle status, Object... extras) {
                if (status != null) {
                    String command = status.getString("transact_command");
                    if (!TextUtils.isEmpty(command)) {
                        if ("PLAYER_PATCH_AD_TACTIC".equals(command)) {
                            if (TtsPatchAdManager.this.listener != null) {
                                TtsPatchAdManager.this.listener.onPatchTactic(status);
                            }
                        }
                    } else {
                        if (TtsPatchAdManager.this.listener != null) {
                            TtsPatchAdManager.this.listener.onFail();
                        }
                    }
                } else {
                    if (TtsPatchAdManager.this.listener != null) {
                        TtsPatchAdManager.this.listener.onFail();
                    }
                }
            }
        });
    }

    /**
     * 绑定广告
     */
    private void bindCardHolder(IAdView adView2) {
        Bundle params = new Bundle();
        params.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
        // Binding with the default callback is what routes later load, style, video and close
        // events to the listener.
        adView2.transact(params, getDefaultCallback());
    }

    /**
     * 释放广告
     */
    private void releaseAdView() {
        IAdView adView2 = this.adView;
        if (adView2 != null) {
            adView2.onDestroy();
        }
        // Clearing the field makes getAdView() return null, so the next loadAd2 builds a fresh
        // view.
        this.adView = null;
    }

    private boolean isSameDay(long lastInterruptTime) {
        // Both timestamps go through AdUtil.getDate and are compared as strings; a stored 0 turns
        // into a date that is not today.
        return AdUtil.getDate(lastInterruptTime).equals(AdUtil.getDate(System.currentTimeMillis()));
    }


    /**
     * 是否需要重新请求广告
     */
    public boolean shouldRequestAd() {
        // 冷启动重新获取广告数据
        if (isColdLaunch()) {
            LOG.D(TAG, resolveAdKey() + " 是否需要重新请求广告 ？ :  是 因为当前是冷启动 ");
            return true;
        }
        // Defaults to 0 when no close was ever recorded, so the elapsed time is huge and the
        // method requests an ad.
        long closeTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, resolveAdKey() + " 是否需要重新请求广告 ？ :  closeTime " +
                    closeTime + "  配置间隔时长: " + getIntervalSeconds() + " 间隔时长是否命中 : "
                    + ((System.currentTimeMillis() - closeTime) >= (getIntervalSeconds() * 1000L)));
        }
        // The result is true once the interval has passed. Example: an interval of 300 s with the
        // ad closed 120 s ago gives 120000 < 300000, so the result is false.
        boolean shouldRequest = System.currentTimeMillis() - closeTime < getIntervalSeconds() * 1000L ? false : true;

        return shouldRequest;
    }


    public void setReadTimeThreshold(long readTimeThreshold) {
        this.readTimeThreshold = readTimeThreshold;
    }

    public void setMinInterruptReadTime(long minInterruptReadTime) {
        this.minInterruptReadTime = minInterruptReadTime;
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b" appends a and b; entries are appended,
     * not replaced, and duplicates are kept.
     */
    public void addAdKeys(String adKeys) {
        if (!TextUtils.isEmpty(adKeys)) {
            String[] adIds = adKeys.split(",");
            if (adIds.length > 0) {
                for (String adId : adIds) {
                    if (!TextUtils.isEmpty(adId)) {
                        this.adKeys.add(adId);
                    }
                }
            }
        }
    }

    public void setReadingActive(boolean readingActive) {
        this.readingActive = readingActive;
    }

    public void setCloseAdCallback(Runnable closeAdCallback) {
        this.closeAdCallback = closeAdCallback;
    }

    public void setListener(PatchAdListener listener) {
        this.listener = listener;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public void setPatchFlag(boolean patchFlag) {
        this.patchFlag = patchFlag;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    /**
     * 清除冷启动标识
     */
    public void clearColdLaunchFlag() {
        SPHelperTemp.getInstance()
                .setBoolean("AD_PATCH_IS_COLD_LAUNCH", false);
    }

    public void setPatchEnabled(boolean patchEnabled) {
        this.patchEnabled = patchEnabled;
    }

    /**
     * Stamps the interrupt time and bumps the daily show count; the previous stamp must be read
     * before it is overwritten so the same-day test compares against the old value.
     */
    public void recordShowAd() {
        long lastInterruptTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_INTERRUPT_TIME_KEY", 0);
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_INTERRUPT_TIME_KEY", System.currentTimeMillis());
        //同一天
        if (isSameDay(lastInterruptTime)) {
            int count = SPHelperTemp.getInstance().getInt("PLAYERPATCH_SHOW_AD_COUNT", 0);
            SPHelperTemp.getInstance().setInt("PLAYERPATCH_SHOW_AD_COUNT", ++count);
            if (PluginRely.isDebuggable()) {
                String msg = "本次为视频类广告 记录广告关闭时间 以及广告展示次数 : " + count;
            }
        } else {
            // A new day, or the first ever show, restarts the count at 1 because this show itself
            // counts.
            SPHelperTemp.getInstance().setInt("PLAYERPATCH_SHOW_AD_COUNT", 1);
            PluginRely.isDebuggable();
        }
    }

    public boolean isPatchAdKey(String adKey) {
        // Both keys count as patch keys; loadAd2 uses this to rebuild the view on every load for
        // them.
        boolean isPatchKey = "PLAYERPATCH".equals(adKey) || "PLAYERPATCHSOUND".equals(adKey);
        return isPatchKey;
    }


    /**
     * Read by shouldRequestAd to enforce intervalSeconds.
     */
    public void recordCloseAdTime() {
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_CLOSE_AD_TIME", System.currentTimeMillis());
    }

    public boolean isAdAvailable() {
        AdProxy ad = ProxyFactory.createProxy(AdProxy.class);
        // With no proxy there is nothing to show, so the result is false.
        return ad != null ? AdUtil.isShowAd(ad, resolveAdKey()) : false;
    }

    public boolean shouldInterruptReading(boolean shouldResetFlag) {
        boolean isColdLaunch = isColdLaunch();
        // Only callers passing true clear the persisted flag; resolveAdKey passes false, so its
        // checks never consume a cold launch.
        if (isColdLaunch && shouldResetFlag) {
            clearColdLaunchFlag();
        }
        //冷启动场景
        if (isColdLaunch) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "当前属于冷启动 、 本次广告不打断听书");
            }
            return false;
        }

        // Today's total listen duration divided by 1000, logged as seconds.
        long readTime = ReadDuration.getTodayListenDurationTotal() / 1000;
        if (AdUtil.isDebug()) {
            LOG.D(TAG, "打断听书的最小阅读时长为  :  " + getMinInterruptReadTime() + " s");
            LOG.D(TAG, "当天阅读时长为 :  " + readTime + " s");
        }

        // The minimum applies only when both values are positive, so a reading of 0 skips this
        // gate. Example: a minimum of 600 with 300 s read returns false.
        if (getMinInterruptReadTime() > 0 && readTime > 0) {
            //当天时间小于 最小阅读时长
            if (getMinInterruptReadTime() > readTime) {
                if (AdUtil.isDebug()) {
                    LOG.D(TAG, "当前阅读时长小于规定阅读时长 、 本次广告不打断听书");
                }
                return false;
            }
        }
        //要求 贴片广告非首次加载打断听书 , 判断贴片广告次数
        long lastInterruptTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_INTERRUPT_TIME_KEY", 0);
        //首次加载广告
        if (lastInterruptTime == 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "第一次展示广告 、 本次广告不打断听书");
            }
            // No interrupt has ever been stamped, so the first ad does not interrupt listening.
            return false;
        }
        //非首次加载 , 判断广告展示次数
        boolean sameDay = isSameDay(lastInterruptTime);
        //同一天
        if (sameDay) {
            int count = SPHelperTemp.getInstance().getInt("PLAYERPATCH_SHOW_AD_COUNT", 0);
            // Example: maxShowCount 3 gives a threshold of 2, so a stored count of 2 or more
            // interrupts. With maxShowCount 0 or less the threshold is 0, and any same-day count
            // interrupts.
            if (count >= getRemainingShowCount()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前 热启动 ,并且 已经展示贴片广告的次数 : " + count +
                            "  目前是第" + (count + 1) + "次,本次命中，需要打断听书");
                }
                return true;
            }
        } else {
            //不在同一天
            SPHelperTemp.getInstance().setInt("PLAYERPATCH_SHOW_AD_COUNT", 0);

            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "当前 热启动 ,最后一次打断广告的时间跨天了，重置展示次数为0  不打断听书");
            }

        }

        // Reached on a same day below the threshold, or on a new day after the count was reset to
        // 0.
        return false;
    }

    /**
     * 加载广告
     */
    public void loadAd2(Context mActivity) {
        // Resolving the key can switch it to PLAYERPATCHSOUND, so the key that is checked, built
        // and loaded is the post-switch one.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String adKey = resolveAdKey();

        // AdUtil.isShowAd also receives a proxy that may be null; a false result reports onFail at
        // once.
        if (!AdUtil.isShowAd(adProxy, adKey)) {
            if (this.listener != null) {
                this.listener.onFail();
            }
            return;
        }

        if (adProxy != null && mActivity instanceof Activity) {
            // An existing view is reused only for non-patch keys; patch keys destroy the old view
            // and build a new one each time.
            if (getAdView() == null || isPatchAdKey(adKey)) {
                releaseAdView();
                this.adView = adProxy.getAdView(mActivity, adKey);
            }

            if (getAdView() != null) {
                // The default callback is attached before loadAd so the load's replies have
                // somewhere to go.
                bindCardHolder(this.adView);
                getAdView().loadAd();
                return;
            }
        }

        // Reached when the proxy is null, the context is not an Activity, or the proxy returned no
        // view.
        if (this.listener != null) {
            this.listener.onFail();
        }
    }

    public boolean isSoundPatchKey() {
        return "PLAYERPATCHSOUND".equals(getAdKey());
    }


    public boolean isReadingActive() {
        return readingActive;
    }

    /**
     * Commands not listed here, and null bundles, are ignored. Only the success reply is posted to
     * the UI thread; onFail and the other listener calls run on whatever thread delivers the
     * reply.
     */
    public Callback getDefaultCallback() {
        if (this.callback != null) {
            return this.callback;
        }
        return new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                if (bundle != null) {
                    String command = bundle.getString("transact_command");
                    if (!TextUtils.isEmpty(command)) {
                        if ("COMMAND_CHANNEL_CARD_FETCH_FAIL".equals(command)) {
                            if (TtsPatchAdManager.this.listener != null) {
                                TtsPatchAdManager.this.listener.onFail();
                            }
                        } else if ("COMMAND_CHANNEL_CARD_FETCH_SUCC".equals(command)) {
                            // The bundle is captured and handed to onPatchTactic later on the UI
                            // thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TtsPatchAdManager.this.listener != null) {
                                        TtsPatchAdManager.this.listener.onPatchTactic(bundle);
                                    }
                                }
                            });
                        } else if ("COMMAND_CHANNEL_CARD_STYLE".equals(command)) {
                            // An empty style keeps the previous adStyle rather than clearing it.
                            String style = bundle.getString("COMMAND_CHANNEL_CARD_STYLE", "");
                            LOG.E(TAG, "返回广告样式 >>>>>>>> ......" + style);
                            if (!TextUtils.isEmpty(style)) {
                                TtsPatchAdManager.this.adStyle = style;
                            }
                        } else if ("AD_VIDEO_START".equals(command)) {
                            if (TtsPatchAdManager.this.listener != null) {
                                TtsPatchAdManager.this.listener.onVideoStart();
                            }

                        } else if ("AD_VIDEO_COMPLETED".equals(command)) {
                            if (TtsPatchAdManager.this.listener != null) {
                                TtsPatchAdManager.this.listener.onVideoCompleted();
                            }
                        } else if ("COMMAND_CHANNEL_CARD_CLOSE_AD".equals(command)) {
                            // The runnable is copied to a local first and null-checked before it
                            // runs.
                            Runnable runnable = TtsPatchAdManager.this.closeAdCallback;
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }
                }
            }
        };
    }

    public IAdView getAdView() {
        return adView;
    }


    /**
     * 获取控制策略
     */
    public void fetchPatchTactic(Context mActivity) {
        // Unlike loadAd2, an ad that may not be shown or a non-Activity context returns silently
        // without calling onFail.
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        String adKey = resolveAdKey();
        if (!AdUtil.isShowAd(mAdProxy, adKey)) {
            return;
        }

        if (mAdProxy != null && mActivity instanceof Activity) {
            Bundle params = new Bundle();
            params.putString("transact_command", "COMMAND_GET_PATCH_AD_TACTIC");
            // A synchronous call on the proxy with no callback; the reply comes back as the return
            // value.
            Bundle status = mAdProxy.transact(params, null);
            if (status != null) {

                String command = status.getString("transact_command");
                if (!TextUtils.isEmpty(command)) {
                    // A non-empty command other than PLAYER_PATCH_AD_TACTIC produces no listener
                    // call at all.
                    if ("PLAYER_PATCH_AD_TACTIC".equals(command)) {
                        if (this.listener != null) {
                            this.listener.onPatchTactic(status);
                        }
                    }
                } else {
                    if (this.listener != null) {
                        this.listener.onFail();
                    }
                }
            } else {
                if (this.listener != null) {
                    this.listener.onFail();
                }
            }
        }
    }

    /**
     * 根据策略解析adKey
     */
    public String resolveAdKey() {
        // Only PLAYERPATCH is re-evaluated, and it calls shouldInterruptReading(false) so the
        // cold-launch flag is left alone.
        if ("PLAYERPATCH".equals(getAdKey())) {
            boolean needInterrupt = shouldInterruptReading(false);
            if (needInterrupt) {
                // The switch is stored in the field, so later calls return PLAYERPATCHSOUND
                // without checking again, and isSoundPatchKey becomes true.
                this.setAdKey("PLAYERPATCHSOUND");
                return "PLAYERPATCHSOUND";
            }
        }
        return getAdKey();
    }

    public String getAdStyle() {
        return adStyle;
    }

    public void release() {
        // Once the listener is dropped, callbacks still in flight find it null and make no
        // listener calls.
        releaseAdView();
        this.listener = null;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    /**
     * Read by shouldInterruptReading; a nonzero value ends the first-show exemption.
     */
    public void recordInterruptTime() {
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_INTERRUPT_TIME_KEY", System.currentTimeMillis());
    }

    public boolean isAdIdAllowed(String adId) {
        //列表包含"0"时不限制广告ID，列表为空时不允许
        boolean allowed = false;
        // Example: keys "12,0" allow any adId; keys "12,34" allow only those two; no keys allow
        // nothing.
        if (!adKeys.isEmpty() && adKeys.contains("0")) {
            allowed = true;
        } else {
            allowed = !adKeys.isEmpty() && adKeys.contains(adId);
        }
        return allowed;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isPatchEnabled() {
        return patchEnabled;
    }

    public String getAdKey() {
        return adKey;
    }

    public long getReadTimeThreshold() {
        return readTimeThreshold;
    }

    public boolean isPatchFlag() {
        return patchFlag;
    }


    public boolean isColdLaunch() {
        // Defaults to false when the flag was never stored; in this class it is only ever cleared.
        return SPHelperTemp.getInstance()
                .getBoolean("AD_PATCH_IS_COLD_LAUNCH", false);
    }

    public long getMinInterruptReadTime() {
        return minInterruptReadTime;
    }

    public int getRemainingShowCount() {
        // Example: maxShowCount 5 gives 4, and 0 or a negative value gives 0.
        int adNum = this.maxShowCount > 0 ? this.maxShowCount - 1 : 0;
        return adNum;
    }

    /**
     * onPatchTactic is called either directly from fetchPatchTactic or on the UI thread from the
     * default callback, depending on which path produced the reply.
     */
    public static interface PatchAdListener {
        void onFail();

        void onPatchTactic(Bundle status);

        void onVideoStart();

        void onVideoCompleted();
    }
}
