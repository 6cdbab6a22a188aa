/*
 * Keeps one shared channel list for the book library, builds it lazily from the database cache or
 * a built-in default, refreshes it through a network request, writes the result back and announces
 * it with MSG_CHANNELS_LOADED. The fields channelMap, cachedBean, beanLoaded and channelLoaded are
 * shared between the request callback and the synchronized readers. Order matters: until a request
 * has finished and set channelLoaded, any map built holds an empty "channel_my" list.
 * findChannelIndex then picks which tab to open from the preference key, delivery state and
 * navigation settings.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.qinxian.channel2.ChannelHelper;
import com.dj.qinxian.channeldb.ChannelDao;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NaviManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {

    public static final String TAG = "Channel_Manager";
    public static final String CHANNEL_MY = "channel_my";
    public static final String CHANNEL_MORE = "channel_more";
    public static final String CHANNEL_ACTIVITY = "channel_activity";
    /**
     * Together with beanLoaded, the database is queried at most once until clearChannelCache
     * resets both; a null result is remembered as well.
     */
    private ChannelListBean cachedBean;
    private boolean beanLoaded;
    /**
     * Set only when a channel request ends, by error or by success; before that applyChannelBean
     * stores an empty list instead of the parsed channels.
     */
    private boolean channelLoaded;
    /**
     * Filled once in the constructor; used when parsing yields no channels or when no bean exists
     * at all.
     */
    private ArrayList<Channel> defaultChannels = new ArrayList<>();
    private String preferenceChannelKey;
    /**
     * Static and set on every request; while true, applyChannelBean keeps the category-derived
     * preference key instead of the bean's.
     */
    public static boolean isCategorySelected;
    /**
     * Created lazily as a ConcurrentHashMap; null means "not built yet", and getChannelMap
     * rebuilds it on the next call.
     */
    private Map<String, ArrayList<Channel>> channelMap;

    private void checkReadClubKey(String key) {
        "ch_readClub".equals(key);
    }

    /**
     * Example: "&categories=1" with sUrlType 1 gives "PR3001", with 2 or 3 gives "MF0062"; any
     * other key or type, or an empty key, gives "".
     */
    private String mapCategoryToChannelId(String categorySelectKey) {
        if (!TextUtils.isEmpty(categorySelectKey)) {
            switch (categorySelectKey) {
                case "&categories=1":
                    if (DgConfig.sUrlType == 1) {
                        return "PR3001";
                    } else if (DgConfig.sUrlType == 2 || DgConfig.sUrlType == 3) {
                        return "MF0062";
                    }
                    break;
                case "&categories=2":
                    if (DgConfig.sUrlType == 1) {
                        return "PR3002";
                    } else if (DgConfig.sUrlType == 2 || DgConfig.sUrlType == 3) {
                        return "MF0063";
                    }
                    break;
                default:
                    break;
            }
        }
        return "";
    }


    private ChannelListBean getCachedChannelBean() {
        if (!beanLoaded) {
            beanLoaded = true;
            cachedBean = ChannelDao.getInstance().queryByUserId();
        }
        return cachedBean;
    }

    /**
     * Only the "channel_my" entry is ever written here; a null bean empties an existing map but
     * leaves it non-null.
     */
    private synchronized void applyChannelBean(ChannelListBean channelBean) {
        if (channelBean != null) {
            ArrayList<Channel> channels = ChannelHelper.parseChannels(channelBean.myChannelStr, 0);
            if (channelMap == null) {
                channelMap = new ConcurrentHashMap<>();
            }
            // Three outcomes: before loading, an empty list; after loading, the parsed list, or
            // the defaults if parsing gave nothing.
            if (channelLoaded) {
                if (channels.isEmpty()) {
                    channelMap.put("channel_my", defaultChannels);
                } else {
                    channelMap.put("channel_my", channels);
                }
            } else {
                channelMap.put("channel_my", new ArrayList<>());
            }
            // The bean's key is written to memory and SPHelper even when it is null, as it is for
            // beans made by createChannelBean.
            if (!isCategorySelected) {
                setPreferenceChannelKey(channelBean.preferenceKey);
            }
        } else {
            if (channelMap != null) {
                channelMap.clear();
            }
        }
    }

    /**
     * Only myChannelStr is filled; the other fields keep their defaults, so preferenceKey is null
     * and the timestamps are 0.
     */
    private ChannelListBean createChannelBean() {
        ChannelListBean bean = new ChannelListBean();
        bean.myChannelStr = ChannelHelper.channelsToJson(defaultChannels, ChannelListBean.LEVEL_0);
        return bean;
    }

    public void setPreferenceChannelKey(String preferenceChannelKey) {
        this.preferenceChannelKey = preferenceChannelKey;
        SPHelper.getInstance().setString("sp_key_preference_channel_key", preferenceChannelKey);
    }
    /**
     * A null bean deletes the stored record through delete(null); otherwise the bean is inserted.
     */
    public void saveChannelBean(ChannelListBean channelBean) {
        if (channelBean == null) {
            ChannelDao.getInstance().delete(null);
        } else {
            ChannelDao.getInstance().insert(channelBean);
        }
    }

    /**
     * Walks "channel_my" in order and returns 0 when the key is empty, the map or list is missing,
     * or nothing matches. Example: ids [A, B, C], key B, no delivery or navigation match, gives 1.
     */
    public synchronized int findChannelIndex(String key) {
        int index = 0;
        checkReadClubKey(key);
        LOG.I("reyun_welfare_","ChannelManager key = " + key);
        if (!TextUtils.isEmpty(key)) {
            Map<String, ArrayList<Channel>> map = channelMap;
            if (map != null) {
                ArrayList<Channel> channels = map.get(CHANNEL_MY);
                if (channels != null) {
                    for (int i = 0; i < channels.size(); i++) {
                        //判断是投放拨法，并且是去书城，此时拉到渠道的情况
                        if (ToufangDramaHelper.INSTANCE.isTFUnderTake() && ToufangDramaHelper.INSTANCE.isTF2BookStore()){
                            if(!TextUtils.isEmpty(ToufangDramaHelper.INSTANCE.getMTFChannel()) && !TextUtils.isEmpty(channels.get(i).id)
                                    && ToufangDramaHelper.INSTANCE.getMTFChannel().equals(channels.get(i).id)){
                                LOG.I("reyun_welfare_","识别为短剧投放，跳转到书城,对应跳到 "+ToufangDramaHelper.INSTANCE.getMTFChannel());
                                //标记已进入投放渠道
                                ToufangDramaHelper.INSTANCE.setMIsAlreadyInTFChannel(true);
                                return i;
                            }
                        }else if(!ToufangDramaHelper.INSTANCE.isTFUnderTake() && !TextUtils.isEmpty(ToufangDramaHelper.INSTANCE.getMDefaultChannel()) ){
                            LOG.I("reyun_welfare_","识别为短剧投放，但是没有拉到承接信息，默认定位到看剧 channel");
                            if(!TextUtils.isEmpty(channels.get(i).id) && channels.get(i).id.equals(ToufangDramaHelper.INSTANCE.getMDefaultChannel())) return i;
                        }
                        //后续cold启动，定位到下面书城或者视频频道，并且提前刷新底bar颜色
                        if(NaviManager.INSTANCE.defaultBarIsStore() && !TextUtils.isEmpty(channels.get(i).id) && NaviManager.INSTANCE.getChannelKey().equals(channels.get(i).id)){
                            if(NaviManager.INSTANCE.getChannelKey().equals("SHORTPLAY03")){
                                BookLibraryFragment.sDefaultVideoChannel = true;
                                MainTabConfig.isLoginRequired = true;
                                MainTabConfig.isBookshelfRedDotShown = true;
                                MainTabConfig.isWelfareTipsDismissed = true;
                                APP.sendEmptyMessage(11001);
                                LOG.I("reyun_welfare_","后续冷启动承接channel到书城视频频道，提前刷新底bar颜色");
                            }
                            return i;
                        }
                        //非投放特殊处理
                        if (key.equals(channels.get(i).id)) {
                            LOG.I("reyun_welfare_","非投放，index = " + index);
                            index = i;
                        }
                    }
                }
            }
        }
        LOG.I("reyun_welfare_","return  index = " + index);
        return index;
    }


    public void requestChannels(String categorySelectKey) {
        requestChannelsThen(categorySelectKey, null);
    }

    /**
     * isCategorySelected is updated on every call, and categoryParam is built and sent with the
     * request even when the category is empty.
     */
    public void requestChannelsThen(String categorySelectKey, Runnable afterRequest) {

        isCategorySelected = !TextUtils.isEmpty(categorySelectKey);
        String categoryParam = "&categories=" + categorySelectKey;
        if (isCategorySelected) {
            // When the category maps to "", preferenceChannelKey becomes empty, so the cache is
            // not cleared and nothing is broadcast.
            setPreferenceChannelKey(mapCategoryToChannelId(categoryParam));

            if (!TextUtils.isEmpty(preferenceChannelKey)) {
                //在内存中清除channel的map，重新获取下数据
                clearChannelCache();
                getChannelMap();
                Intent intent = new Intent();
                intent.setAction("com.torbedor.iReader.dj.guidePreference");
                // The raw category value, without the "&categories=" prefix, is sent to local
                // receivers under "user_ori_prefer".
                intent.putExtra("user_ori_prefer",categorySelectKey);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }

        ChannelHelper.getInstance().requestChannelNav(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object message) {
                // Only the error and finished-string events are handled; any other event is
                // ignored.
                switch (what) {
                    case AbsHttpChannel.EVENT_ON_ERROR: {
                        // After an error the map is dropped rather than rebuilt, so the next
                        // getChannelMap call builds it from the database bean or the defaults;
                        // afterRequest is not run on this path.
                        channelLoaded = true;
                        channelMap = null;
                        APP.sendEmptyMessage(BookLibraryFragment.MSG_CHANNELS_LOADED);
                        break;

                    }
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING: {
                        String jsonStr = (String) message;
                        ChannelListBean channelBean = ChannelHelper.getInstance().parseChannelResponse(jsonStr);
                        // Only a parsed bean gets the fixed key; a bean taken from the cache or
                        // the defaults keeps its own key.
                        if (Device.getApkPackage().endsWith("com.dj.muxiang")) {
                            if (channelBean != null) {
                                channelBean.preferenceKey = "MF0067";
                            }
                        }
                        // Order of fallback: the parsed response, then the database bean, then a
                        // new bean built from the defaults.
                        if (channelBean == null) {
                            cachedBean = getCachedChannelBean();
                            if (cachedBean == null) {
                                channelBean = createChannelBean();
                            } else {
                                channelBean = cachedBean;
                            }
                        }
                        // Must be set before applyChannelBean, or "channel_my" would be stored as
                        // an empty list.
                        channelLoaded = true;
                        applyChannelBean(channelBean);
                        // The bean written back can be the cached one or the default one, so the
                        // database always holds a record after a successful request.
                        saveChannelBean(channelBean);
                        // afterRequest sees the updated map and DB, and runs before the message
                        // MSG_CHANNELS_LOADED.
                        if (afterRequest != null) {
                            afterRequest.run();
                        }
                        APP.sendEmptyMessage(BookLibraryFragment.MSG_CHANNELS_LOADED);
                        break;
                    }
                }

            }
        }, categoryParam);
    }

    /**
     * The map is built only when it is null; an existing map, even an empty one, is returned as it
     * is.
     */
    public synchronized Map<String, ArrayList<Channel>> getChannelMap() {
        if (channelMap == null) {
            cachedBean = getCachedChannelBean();

            if (cachedBean == null) {
                applyChannelBean(createChannelBean());
            } else {
                applyChannelBean(cachedBean);
            }
        }
        return channelMap;
    }

    /**
     * Fragments are released while the old map is still reachable; dropping channelMap first would
     * lose the channels that hold them.
     */
    public synchronized void clearChannelCache() {
        beanLoaded = false;
        cachedBean = null;
        if (channelMap != null) {
            ArrayList<Channel> channels = channelMap.get(CHANNEL_MY);
            releaseFragments(channels);
        }
        channelMap = null;
    }

    /**
     * For each channel with a client: a WebFragment host with a WebView has its scroll listener
     * cleared. Any host except a LoadPluginFragment then gets onDetach, onPause, onStop,
     * onDestroyView and onDestroy called in that order, and the channel's client is cleared.
     * LoadPluginFragment hosts keep their client.
     */
    private void releaseFragments(ArrayList<Channel> channels) {
        int count = channels != null ? channels.size() : 0;
        for (int i = 0; i < count; i++) {
            Channel channel = channels.get(i);
            if (channel.mFragmentClient != null) {
                FragmentClient reuseClient = channel.mFragmentClient;
                if (reuseClient.getHost() != null && reuseClient.getHost() instanceof WebFragment) {
                    if (((WebFragment) reuseClient.getHost()).getWebView() != null)
                        ((WebFragment) reuseClient.getHost()).getWebView().clearScrollContainersListener();
                }
                if (reuseClient.getHost() != null && !(reuseClient.getHost() instanceof LoadPluginFragment)) {
                    reuseClient.getHost().onDetach();
                    reuseClient.getHost().onPause();
                    reuseClient.getHost().onStop();
                    reuseClient.getHost().onDestroyView();
                    reuseClient.getHost().onDestroy();
                    channel.mFragmentClient = null;
                }

            }
        }
    }

    /**
     * A null or empty stored key makes findChannelIndex return 0.
     */
    public int findCurrentChannelIndex() {
        return findChannelIndex(preferenceChannelKey);
    }

    public String getPreferenceChannelKey() {
        return preferenceChannelKey;
    }

    public   synchronized String  getCurrentChannelKey(){
        return null;
    }

    public int indexOfChannel(String s) {
        return -1;
    }

    public static final String FEED = "feed";
    public static final String SHORT_PLAY_02 = "SHORTPLAY02";

    public static ChannelManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * The holder class creates the single instance on first access to getInstance; the JVM runs
     * class initialization only once, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }
    private static String getDefaultRecommendId() {return "MF0069"; }
    private ChannelManager() {
        initDefaultChannels();
    }

    /**
     * Builds exactly one default channel; it gets an id, name, URL and type only when sUrlType is
     * 1, 2 or 3, and otherwise keeps only isNative set.
     */
    private void initDefaultChannels() {
        int defaultCount = 1;
        for (int i=0; i<defaultCount; i++) {
            Channel channel = new Channel();
            defaultChannels.add(channel);
            if (i == 0) {
                if (DgConfig.sUrlType == 1
                        || DgConfig.sUrlType == 2
                        || DgConfig.sUrlType == 3) {
                    channel.id = getDefaultRecommendId();
                    channel.name = "推荐";
                    // The URL ends with key= followed by the channel id, so changing the id
                    // changes the page requested.
                    channel.url = URL.URL_BASE_PHP + "/zybk/channel/index?showFloatAd=false&key=" + channel.id;
                    channel.type = Channel.TYPE_CHANNEL;
                }
            }

            channel.isNative = true;
        }
    }
}
