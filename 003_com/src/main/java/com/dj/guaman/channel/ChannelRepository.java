/*
 * Fetches, parses and serializes the channel navigation list. fetchChannels requests the nav URL
 * with GZip enabled and an optional suffix, and hands the response to the caller's listener. The
 * static parse methods turn response text into a list of channel IDs, a list of Channels or a
 * ChannelNavInfo, and serializeChannels writes Channels back to a JSON array string.
 * parseChannelList and serializeChannels must be given the same sort flag, because only the value
 * 2 reads or writes sortIndex. Parse errors are caught and give empty lists or null instead of
 * exceptions.
 */
package com.dj.guaman.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelNavInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRepository {

    public final static String providerName = "Channel_provider";

    private ChannelRepository() {

    }

    /**
     * Returns the single instance, created the first time the holder class initializes; the JVM
     * makes that static initialization thread-safe.
     */
    public static ChannelRepository getInstance() {
        return SingletonHolder.instance;
    }


    public static ArrayList<String> parseChannelIds(String result) {
        ArrayList<String> ids = new ArrayList<>();
        // Null, empty or the literal "[]" returns an empty list without parsing.
        if (TextUtils.isEmpty(result) || "[]".equals(result)) {
            return ids;
        }
        ChannelNavInfo.ChannelIdsResponse response = null;
        try {
            response = JSON.parseObject(result, ChannelNavInfo.ChannelIdsResponse.class);
        } catch (Throwable t) {
            t.printStackTrace();
            LOG.I("fetch_url", t.toString());
        }
        if (response != null && response.channelIds != null) {
            for (int i = 0; i < response.channelIds.size(); i++) {
                ids.add(response.channelIds.get(i));
            }
        }
        return ids;
    }

    public static ArrayList<Channel> parseChannelList(String result, int sort) {

        ArrayList<Channel> resultList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                // The input must be a JSON array of objects. A bad entry throws JSONException,
                // which ends the loop, and the channels parsed before it are still returned.
                JSONArray localArray = new JSONArray(result);
                int size = localArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonChannel = localArray.getJSONObject(i);
                    Channel channel = parseChannel(jsonChannel, sort);
                    if (channel != null) {
                        // These three channel IDs are always left out of the result.
                        if ("ch_readClub".equals(channel.id) || "2X2X".equals(channel.id) || TextUtils.equals("SHORTPLAY02", channel.id)) {
                            continue;
                        }
                        resultList.add(channel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Builds the nav parameter text: ids ["a","b"] give navList: {\nchannel_ids: ["a","b"]}. A
     * null or empty list gives navList: {\nchannel_ids: []}.
     */
    public static String buildNavParam(ArrayList<String> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("navList: {\nchannel_ids: [");
        int size = ids == null ? 0 : ids.size();
        for (int i = 0; i < size; i++) {
            builder.append("\"");
            builder.append(ids.get(i));
            builder.append("\"");
            // The comma goes only between items, never after the last one.
            if (i != size - 1) {
                builder.append(",");
            }
        }
        builder.append("]");
        builder.append("}");
        return builder.toString();
    }


    /**
     * Writes the keys that parseChannel reads back, except type and extra, so those two are lost
     * in a round trip. sortIndex is written only when sort is 2.
     */
    public static String serializeChannels(ArrayList<Channel> channels, int sort) {
        JSONArray array = new JSONArray();

        try {

            int size = channels == null ? 0 : channels.size();

            for (int i = 0; i < size; i++) {

                JSONObject json = new JSONObject();
                Channel channel = channels.get(i);
                json.put("id", channel.id);
                json.put("isEdit", channel.isEditable);
                json.put("showNewIcon", channel.showNewIcon);
                json.put("url", channel.url);
                json.put("name", channel.name);
                if (sort == 2) {
                    json.put("sortIndex", channel.sortIndex);
                }
                json.put("preferenceKey", channel.preference);
                json.put("isNative", channel.isNative);
                array.put(json);
            }
        } catch (JSONException e) {
            // The array keeps the objects completed before the failure.
            e.printStackTrace();
        }
        return array.toString();
    }

    public void fetchChannels(OnHttpEventListener listener, String ids) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.enableGZip();
        httpChannel.setOnHttpEventListener(listener);
        // Common parameters are added first, and the ids text is then appended raw to the end of
        // the URL.
        String url = URL.appendURLParam(URL.URL_CHANNEL_NAV);
        if (!TextUtils.isEmpty(ids)) {
            url += ids;
        }
        httpChannel.getUrlString(url);
    }

    public ChannelNavInfo parseMyChannelInfo(String result) {
        ChannelNavInfo info = null;
        try {
            JSONObject json = new JSONObject(result);
            // A missing code defaults to -1. Any code other than 0 returns null, and so does a
            // JSON error or a missing body, because getJSONObject throws.
            int code = json.optInt("code", -1);
            if (code == 0) {
                JSONObject body = json.getJSONObject("body");
                info = new ChannelNavInfo();
                // The opt getters turn a missing string into "" and a missing number into 0.
                info.myChannel = body.optString("myChannel");
                info.preferenceKey = body.optString("preferenceKey");
                info.timestamp = body.optLong("timestamp");
                info.time = body.optLong("time");
                info.lastSupportVersion = body.optLong("lastSupportVersion");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static Channel parseChannel(JSONObject body, int sort) {

        Channel channel = new Channel();
        channel.id = body.optString("id");
        channel.name = body.optString("name");
        channel.url = body.optString("url");
        channel.type = body.optString("type");
        channel.extra = body.optString("extra");
        boolean isEdit = body.optBoolean("isEdit");
        boolean showNewIcon = body.optBoolean("showNewIcon", false);
        channel.isEditable = isEdit;
        channel.showNewIcon = showNewIcon;
        if (sort == 2) {
            // Without sort 2, sortIndex keeps Channel's default value. With sort 2, a missing key
            // gives -1.
            channel.sortIndex = body.optInt("sortIndex", -1);
        }
        // Read as an int here, while parseMyChannelInfo reads preferenceKey as a string.
        channel.preference = body.optInt("preferenceKey");
        channel.isNative = body.optBoolean("isNative");
        return channel;
    }

    private static class SingletonHolder {
        private static final ChannelRepository instance = new ChannelRepository();
    }


    public class ChannelCacheKeys {
        static final String channelListKey = "channel_list";
        static final String timestampKey = "timestamp";
    }

}
