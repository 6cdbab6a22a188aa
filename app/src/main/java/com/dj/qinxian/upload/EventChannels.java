package com.dj.qinxian.upload;

/** The channels of the file collectors' uploads. */
public class EventChannels {
    /** Cache files on the storage card (SdCacheCollector). */
    public static final String SD_CACHE = "sd_cache";
}
