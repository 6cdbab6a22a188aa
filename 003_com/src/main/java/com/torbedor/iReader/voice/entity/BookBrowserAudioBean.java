/*
 * Holds audio fields that fastjson maps from named JSON keys, and answers playback questions by
 * asking the shared VoicePlayerManager. canAutoPlay reads only the parsed flag, while hasPlayed
 * and isPlaying change as playback moves on.
 */
package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

public class BookBrowserAudioBean {
    @JSONField(name = "autoPlay")
    public int autoPlay;

    @JSONField(name = "bookId")
    public String bookId;

    @JSONField(name = "bookName")
    public String bookName;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "pv")
    public String pv;

    @JSONField(name = "player")
    public String player;

    @JSONField(name = "audioType")
    public int audioType;

    public boolean canAutoPlay() {
        return autoPlay == 1;
    }

    public boolean hasPlayed() {
        VoicePlayerManager ttsPlayer = VoicePlayerManager.getInstance();
        ChapterBean chapter = ttsPlayer.getChapterBean(Integer.valueOf(bookId));
        // A chapter counts as played when it has a positive chapter id or a saved position above
        // zero.
        return chapter != null && (chapter.getChapterId() > 0 || chapter.mPosition > 0);
    }

    public boolean isPlaying() {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        } else {
            VoicePlayerManager ttsPlayer = VoicePlayerManager.getInstance();
            // True only when the player state is 3 and the current chapter's book id, as text,
            // equals bookId exactly.
            return ttsPlayer.getPlayState() == 3
                    && ttsPlayer.getCurrentChapter() != null
                    && String.valueOf(ttsPlayer.getCurrentChapter().mBookId).equals(bookId);
        }
    }
}
