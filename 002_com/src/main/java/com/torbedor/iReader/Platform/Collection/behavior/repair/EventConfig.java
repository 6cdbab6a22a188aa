/*
 * Holds one logging channel's settings: scene, topic, log path, cache sizes, delay, data type,
 * listener and a free parameter object. Instances come from Builder, whose build copies each field
 * once, so later builder calls do not change a config already built. EventConfig itself exposes
 * getters only. RepairEventQueue reads the cache size, log path and maximum single file size from
 * it, and RepairEvent compares scenes against the SCENE_ constants.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.Serializable;

public class EventConfig implements Serializable {
    private String mLogAdapter;
    private String mLogPath;
    private int mScene; // 场景
    private String mTopic;
    /**
     * Serialization also writes mParamData and mUploadListener, so a non-null value that is not
     * Serializable makes writing fail with NotSerializableException.
     */
    private Object mParamData;
    /**
     * Scene and data type constants share the values 2, 3, 5, 6 and 7; scenes 4 and 8 have no data
     * type counterpart.
     */
    public static final int SCENE_BOOKSTORE_SHOW = 2; // 书城场景
    public static final int SCENE_COLLECT_APP = 3; // 安装列表上传
    public static final int SCENE_UC_EVENT = 4;
    public static final int SCENE_REALTIME_REPAIR = 5; // 补传
    public static final int SCENE_AD_SHOW = 6; // 广告展示
    public static final int SCENE_AD_SHOW_AB = 7; // 广告展示AB
    public static final int SCENE_AD_SPLASH_AB = 8; // 广告AB

    public static final int DATA_TYPE_BOOKSTORE = 2;
    public static final int DATA_COLLECT_APP = 3; // 安装列表上传
    /**
     * RepairEventQueue flushes once this many events are queued; left at 0 it flushes on every
     * enqueue, because any queue size is at least 0.
     */
    private int mCacheSize; // 缓存实时日志条数
    public static final int DATA_REALTIME_REPAIR = 5;
    public static final int DATA_AD_SHOW = 6;
    public static final int DATA_AD_SHOW_AB = 7;// 广告AB
    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";
    private long mMinFileSize;
    private UploadListener mUploadListener;
    private boolean mRunOnAppStart; // 是否启动上传兜底逻辑
    /**
     * A value of 0 or less makes RepairEventQueue fall back to its 5 KB default.
     */
    private int mMaxSingleFileSize; // 单个缓存文件最大值
    private int mDataType;
    private long mDelayTime;

    public int getCacheSize() {
        return mCacheSize;
    }

    public int getDataType() {
        return mDataType;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public String getLogAdapter() {
        return mLogAdapter;
    }

    public String getLogPath() {
        // A null or empty path makes RepairEventQueue write under BEvent.sLogPath instead.
        return mLogPath;
    }

    public int getMaxSingleSize() {
        return mMaxSingleFileSize;
    }

    public long getMinFileSize() {
        return mMinFileSize;
    }

    public Object getParamData() {
        return mParamData;
    }

    public int getScene() {
        return mScene;
    }

    public String getTopic() {
        return mTopic;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    public boolean runOnAppStart() {
        return mRunOnAppStart;
    }

    public static class Builder implements Serializable {
        private String mLogAdapter;
        private String mLogPath;
        private int mScene; // 场景
        private String mTopic;
        private Object mParamData;
        private int mCacheSize; // 缓存实时日志条数
        private long mMinFileSize;
        private UploadListener mUploadListener;
        /**
         * Only this setting has a non-zero default; every other field starts at 0 or null unless
         * its setter is called.
         */
        private boolean mRunOnAppStart = true; // 是否启动上传兜底逻辑
        private int mMaxSingleFileSize; // 单个缓存文件最大值
        private int mDataType;
        private long mDelayTime;

        public EventConfig build() {
            EventConfig config = new EventConfig();
            config.mLogAdapter = mLogAdapter;
            config.mLogPath = mLogPath;
            config.mScene = mScene;
            config.mDelayTime = mDelayTime;
            config.mDataType = mDataType;
            config.mCacheSize = mCacheSize;
            config.mMinFileSize = mMinFileSize;
            config.mTopic = mTopic;
            config.mUploadListener = mUploadListener;
            config.mParamData = mParamData;
            config.mRunOnAppStart = mRunOnAppStart;
            config.mMaxSingleFileSize = mMaxSingleFileSize;
            return config;
        }

        public Builder runOnAppStart(boolean run) {
            mRunOnAppStart = run;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.mCacheSize = cacheSize;
            return this;
        }

        public Builder setDataType(int mDataType) {
            this.mDataType = mDataType;
            return this;
        }

        public Builder setDelayTime(long mDelayTime) {
            this.mDelayTime = mDelayTime;
            return this;
        }

        public Builder setLogAdapter(String logAdapter) {
            this.mLogAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath) {
            this.mLogPath = logPath;
            return this;
        }

        public Builder setMaxSingleFileSize(int maxSingleFileSize) {
            this.mMaxSingleFileSize = maxSingleFileSize;
            return this;
        }

        /**
         * Takes an int but stores it in a long field, so minimum sizes above Integer.MAX_VALUE
         * cannot be set here.
         */
        public Builder setMinFileSize(int minFileSize) {
            this.mMinFileSize = minFileSize;
            return this;
        }

        public Builder setParamData(Object parasVal) {
            this.mParamData = parasVal;
            return this;
        }

        public Builder setScene(int scene) {
            this.mScene = scene;
            return this;
        }

        public Builder setTopic(String topic) {
            this.mTopic = topic;
            return this;
        }

        public Builder setUploadListener(UploadListener listener) {
            this.mUploadListener = listener;
            return this;
        }
    }

}
