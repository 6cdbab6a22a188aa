/*
 * Converts channel data between JSON text, Channel objects and a navList string, and starts the
 * channel navigation HTTP request. The static helpers parse a JSON array into Channel objects,
 * dropping two reserved ids, write Channel objects back out, and read a list of channel ids. The
 * single instance parses the server's code/body reply into a ChannelListBean and sends the
 * gzip-enabled request, handing the caller's listener to the HttpChannel. parseChannels and
 * channelsToJson use the same keys for id, name, url, isEdit, showNewIcon, preferenceKey and
 * isNative, and both handle sortIndex only when type is 2.
 */
package com.dj.qinxian.channel2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道请求帮助类,解析和请求网络数据
 *
 */
public class ChannelHelper {


    /**
     * Builds text of the form navList: {\nchannel_ids: ["x","y"]}, wrapping each id in quotes
     * without escaping it, so a quote inside an id passes through unchanged.
     */
    public static String buildNavList(ArrayList<String> array) {
        StringBuilder sb = new StringBuilder();
        sb.append("navList: {\n");
        sb.append("channel_ids: [");
        // A null list counts as size 0, so the loop never runs and the result is navList:
        // {\nchannel_ids: []}.
        int size = array == null ? 0 : array.size();
        for (int i = 0; i < size; i++) {
            sb.append("\"").append(array.get(i)).append("\"");
            // Commas go only between items: with size 3 they follow indexes 0 and 1 but not 2.
            if (i != size - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 根据json  转为频道列表
     */
    public static ArrayList<Channel> parseChannels(String json, int type) {
        // The result is never null: empty or null input returns an empty list, and malformed text
        // makes the JSONArray constructor throw before anything is added, which also leaves it
        // empty.
        ArrayList<Channel> ret = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Channel channel = parseChannel(jsonObject, type);
                    if (channel == null) {
                        continue;
                    }
                    // Entries with id ch_readClub or 2X2X are left out of the result.
                    if ("ch_readClub".equals(channel.id)) {
                        continue;
                    }
                    if ("2X2X".equals(channel.id)) {
                        continue;
                    }
                    ret.add(channel);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据json转为id列表
     *
     * @param json json 列表[1,2,3,4]
     * @return id列表
     */
    public static ArrayList<String> parseStringList(String json) {
        ArrayList<String> ret = new ArrayList<>();
        // Empty input and the literal "[]" return an empty list without parsing.
        if (!TextUtils.isEmpty(json) && !"[]".equals(json)) {
            com.torbedor.iReader.bookLibrary.model.ChannelListBean.ChannelIdList navResult = null;
            try {
                navResult = JSON.parseObject(json, com.torbedor.iReader.bookLibrary.model.ChannelListBean.ChannelIdList.class);
            } catch (Throwable e) {
                e.printStackTrace();
                LOG.I("fetch_url", e.toString());
            }
            // Ids are copied in their parsed order, and a null channelIds field also gives an
            // empty list.
            if (navResult != null && navResult.channelIds != null) {
                for (int i = 0; i < navResult.channelIds.size(); i++) {
                    ret.add(navResult.channelIds.get(i));
                }
            }
        }
        return ret;
    }


    /**
     * Missing keys take the org.json opt* defaults; sortIndex is read only for type 2, defaulting
     * to -1 there, and otherwise keeps whatever value the new Channel already has.
     */
    private static Channel parseChannel(JSONObject jsonObject, int type) {
        Channel channel = new Channel();
        channel.id = jsonObject.optString("id");
        channel.name = jsonObject.optString("name");
        channel.url = jsonObject.optString("url");
        channel.type = jsonObject.optString("type");
        channel.extra = jsonObject.optString("extra");
        channel.isEditable = jsonObject.optBoolean("isEdit");
        channel.showNewIcon = jsonObject.optBoolean("showNewIcon", false);
        if (type == 2) {
            channel.sortIndex = jsonObject.optInt("sortIndex", -1);
        }
        channel.preference = jsonObject.optInt("preferenceKey");
        channel.isNative = jsonObject.optBoolean("isNative");
        return channel;
    }

    /**
     * channels 转转json
     *
     * @param type type = 1 , 不需要sortIndex
     */
    public static String channelsToJson(ArrayList<Channel> channels, int type) {
        // The type and extra fields are not written, so they do not come back through
        // parseChannels; a null or empty list gives "[]".
        JSONArray jsonArray = new JSONArray();
        try {
            int size = channels == null ? 0 : channels.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                Channel channel = channels.get(i);
                jsonObject.put("id", channel.id);
                jsonObject.put("isEdit", channel.isEditable);
                jsonObject.put("showNewIcon", channel.showNewIcon);
                jsonObject.put("url", channel.url);
                jsonObject.put("name", channel.name);
                // With type 1 the sortIndex key is omitted, which matches parseChannels reading it
                // only for type 2.
                if (type == 2) {
                    jsonObject.put("sortIndex", channel.sortIndex);
                }
                jsonObject.put("preferenceKey", channel.preference);
                jsonObject.put("isNative", channel.isNative);
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    // 用于存储频道列表相关的key
    public class ChannelListKeys {
        static final String CHANNEL_LIST = "channel_list";
        static final String TIMESTAMP = "timestamp";
    }

    public com.torbedor.iReader.bookLibrary.model.ChannelListBean parseChannelResponse(String json) {
        JSONObject jsonObj = null;
        com.torbedor.iReader.bookLibrary.model.ChannelListBean result = null;
        try {
            jsonObj = new JSONObject(json);
            // A missing code defaults to -1, so a reply with no code returns null, as does any
            // nonzero code; for example {"code":3} gives null.
            int code = jsonObj.optInt("code", -1);
            if (code != 0) {
                return null;
            }

            // Only the five fields below are filled from body; malformed JSON throws before result
            // is assigned, so the method returns null.
            result = new com.torbedor.iReader.bookLibrary.model.ChannelListBean();
            JSONObject objectBody = jsonObj.optJSONObject("body");
            result.myChannelStr = objectBody.optString("myChannel");
            result.preferenceKey = objectBody.optString("preferenceKey");
            result.timestamp = objectBody.optLong("timestamp");
            result.time = objectBody.optLong("time");
            result.lastSupportVersion = objectBody.optLong("lastSupportVersion");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void requestChannelNav(OnHttpEventListener listener, String query) {
        HttpChannel ch = new HttpChannel();
        ch.enableGZip();
        ch.setOnHttpEventListener(listener);

        String url = URL.appendURLParam(URL.URL_CHANNEL_NAV);

        // The query is appended verbatim after the parameterized URL, with no separator or
        // encoding added here.
        if (!TextUtils.isEmpty(query)) {
            url += query;
        }
        ch.getUrlString(url);
    }


    /**
     * Create the instance
     */
    private ChannelHelper() {
    }

    /**
     * @return current instance
     */
    public static ChannelHelper getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily,
        // and JVM class initialisation ensures only one is built even when first calls happen at
        // the same time.
        return SingletonHolder.INSTANCE;
    }

    public static final String CHANNEL_PROVIDER_KEY = "Channel_provider";


    /**
     * Initialization-on-demand holder idiom.
     */
    private static class SingletonHolder {
        private static final ChannelHelper INSTANCE = new ChannelHelper();
    }

}
