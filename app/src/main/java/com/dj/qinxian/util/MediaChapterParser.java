package com.dj.qinxian.util;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.MediaChapterItem;

import org.json.JSONException;

import java.util.List;

/**
 * Reads a voice album's chapter list as the old download records kept it ("_chapters.info"): the
 * chapters as a JSON array, or as the body of a server reply.
 */
public class MediaChapterParser {

    /**
     * @param freeChapterNum the album's first chapters that are free to hear; 0 keeps each
     *                       chapter's own free flag
     */
    public static List<MediaChapterItem> parseChapterList(String content, int freeChapterNum)
            throws JSONCodeException, JSONException {
        List<MediaChapterItem> chapters = PluginRely.jsonToArray(content, MediaChapterItem.class);
        for (int i = 0; i < chapters.size() && i < freeChapterNum; i++) {
            chapters.get(i).mIsFree = true;
        }
        return chapters;
    }
}
