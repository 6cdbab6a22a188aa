package com.dj.qinxian.callback;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * @Description: TTS 引擎抽象接口
 */
public interface TtsController {
    // 播放状态常量
    int STATE_PLAYING = 0;
    /**
     * States are plain ints from 0 to 3. STATE_PLAYING is 0, so an uninitialised int state field
     * reads as playing.
     */
    int STATE_STOPPED = 1;
    int STATE_PAUSED = 2;
    int STATE_ERROR = 3;
    /**
     * 准备播放
     * @param text 待播放文本
     * @param utteranceId 唯一ID（用于区分不同片段）
     * @param extraParams 引擎扩展参数
     * @return 音频总时长
     */
    int prepareSpeech(String text, String utteranceId, String extraParams);

    /**
     * 停止播放
     */
    void stop();

    /**
     * 设置播放声音类型
     * @param voiceEngineName 声音引擎类型
     * @param locale 发音类型
     * @param flag 是否是用户设置
     */

    void setVoice(String voiceEngineName, String locale,boolean flag);

    /**
     * TTS状态改变
     * @param status
     */
    void onStatusChanged(TTSStatus status);

    /**
     * 释放引擎资源
     */

    void release();
}
