/*
 * Pairs a Downloader with the key under which TaskRegistry.put() stores it.
 */
package com.dj.qinxian.tasks;

public class TaskEntry {
    String key;
    Downloader downloader;

    public TaskEntry(String key, Downloader downloader) {
        this.key = key;
        this.downloader = downloader;
    }

    public String getKey() {
        return key;
    }

    public Downloader getDownloader() {
        return downloader;
    }
}
