package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/**
 * TTS内容监听类
 */
public abstract class TtsPositionListener {

    //默认初始化的段落index
    public static int defaultIndex = 0;

    //默认初始化的状态
    public static int defaultState = 1;


    /**
     * 内容加载完毕
     *
     * @param contents  段落内容
     * @param contentID 章节ID
     */
    public abstract void onContentLoaded(JNIPositionContent[] contents, String contentID);

    /**
     * 开始朗读
     */
    public void onStart() {
    }

    /**
     * 朗读进度
     */
    public void onProgress(int progress, int max) {

    }

    /**
     * 事件回调
     */
    public abstract void onEvent(int what, String msg, Object extraData);

}
