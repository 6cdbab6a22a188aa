package com.dj.qinxian.upload;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.List;

/**
 * Gathers files (collectFiles) and uploads them under a channel and topic: to endPoint, or the
 * behaviour log's upload when it has none. totalSize counts the bytes gathered and not yet sent,
 * maxTotalSize caps them.
 */
public abstract class BaseFileCollector {
    protected long totalSize;
    protected long maxTotalSize = 1024 * 1024;
    protected String channel;
    protected String topic;
    protected long maxWaitTime;
    protected int logType;
    protected String endPoint;
    protected int eventType;

    protected abstract List<File> collectFiles();

    protected void initBase(String channel, String topic, long maxWaitTime, int logType, String endPoint, int eventType) {
        this.channel = channel;
        this.topic = topic;
        this.maxWaitTime = maxWaitTime;
        this.logType = logType;
        this.endPoint = endPoint;
        this.eventType = eventType;
    }

    /** Sends the gathered files one by one, deleting each one sent; false at the first failure. */
    public boolean upload() {
        List<File> files = collectFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            String content = FILE.readPathContent(file.getPath());
            if (!TextUtils.isEmpty(content) && !BEvent.postData(endPoint, channel + "/" + topic, eventType, content)) {
                return false;
            }
            totalSize -= file.length();
            file.delete();
        }
        return true;
    }
}
