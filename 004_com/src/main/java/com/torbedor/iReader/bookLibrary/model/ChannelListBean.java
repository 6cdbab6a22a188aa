/*
 * Holds one channel-list record as raw strings plus timestamps: the channel lists stay unparsed
 * JSON text here, and ChannelManager parses myChannelStr, reads preferenceKey and stores the whole
 * bean through ChannelDao.
 */
package com.torbedor.iReader.bookLibrary.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ChannelListBean {
    public static final String MY_CHANNEL_KEY = "myChannel";
    public static final String MORE_CHANNEL_KEY = "moreChannel";
    public static final String ACTIVITY_KEY = "activity";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String PREFERENCE_KEY = "preferenceKey";
    public static final String TIME_KEY = "time";
    public static final String LAST_SUPPORT_VERSION_KEY = "lastSupportVersion";
    public static final String NAV_LIST_KEY = "navList";
    public static final String EXT1_KEY = "ext1";
    /**
     * ChannelManager passes LEVEL_0 when turning its default channels into myChannelStr.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    public String myChannelStr;
    public String moreChannelStr;
    public String activityChannelStr;
    public String activityGarbage;
    public String preferenceKey;
    public String navList;

    public long timestamp;
    public long time;
    public long lastSupportVersion;

    /**
     * fastjson maps the JSON field channel_ids onto channelIds through the JSONField annotation.
     */
    public static class ChannelIdList {
        @JSONField(name = "channel_ids")
        public ArrayList<String> channelIds;
    }

    @Override
    public String toString() {
        // Every field is included, so the whole record can be logged in one line.
        return "ChannelListJsonBean{" +
                "myChannelStr='" + myChannelStr + '\'' +
                ", moreChannelStr='" + moreChannelStr + '\'' +
                ", activityChannelStr='" + activityChannelStr + '\'' +
                ", activityGarbage='" + activityGarbage + '\'' +
                ", preferenceKey='" + preferenceKey + '\'' +
                ", navList='" + navList + '\'' +
                ", timestamp=" + timestamp +
                ", time=" + time +
                ", lastSupportVersion=" + lastSupportVersion +
                '}';
    }
}
