// Stands in for the native layout engine (com.torbedor.iReader.JNI): paints the page's information
// bars (chapter title on top; time, battery and progress below). The app may put a text of its own
// in place of the title.
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JNIPaintInfobar {
    public static final String KEY_NEW_BOOK_TASK = "new_book_task";
    public static final String KEY_SHOWING_TTS_TIP = "showing_tts_tip";
    public static final String TTS_TIP_IS_SHOW = "1";
    public static final int DEFAULT_REPLACE_CHAPTER_COMMENT_NUM = 0;
    /** Comments of the current chapter, shown in the bottom bar while above the default. */
    public static int replaceChapterCommentNum = DEFAULT_REPLACE_CHAPTER_COMMENT_NUM;

    private static final Map<String, String> replaceTexts = new ConcurrentHashMap<>();
    private static int topMenusWidth;
    private static volatile String time = "";
    private static volatile float power = -1;

    public static void updateReplaceText(String key, String text) {
        if (text == null) {
            replaceTexts.remove(key);
        } else {
            replaceTexts.put(key, text);
        }
    }

    public static String getReplaceText(String key) {
        return replaceTexts.get(key);
    }

    public static void removeReplaceText(String key) {
        replaceTexts.remove(key);
    }

    public static void clearReplaceTextMap() {
        replaceTexts.clear();
    }

    /** Width the app's menus take at the right of the top bar; the title stays clear of it. */
    public static void setsTopMenusWidth(int width) {
        topMenusWidth = width;
    }

    /** Top of the back icon: centred, as the title text, in a top bar of the given height. */
    public static float getBackIconRectTop(int infobarHeight, int textSize) {
        return Math.max(0, (infobarHeight - textSize) / 2f);
    }

    public static void setTime(String text) {
        time = text == null ? "" : text;
    }

    /** Battery level 0..1. */
    public static void setPower(float level) {
        power = level;
    }

    /**
     * Paints both bars: the top one over [0, topHeight), the bottom one over [bottomTop, height),
     * text between left and right.
     */
    public static void draw(Canvas canvas, Paint paint, int left, int right, int topHeight, int bottomTop, int height,
                            String title, String progress) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        if (topHeight > 0) {
            String task = replaceTexts.get(KEY_NEW_BOOK_TASK);
            String text = TextUtils.isEmpty(task) ? title : task;
            if (!TextUtils.isEmpty(text)) {
                float room = Math.max(0, right - left - topMenusWidth);
                text = TextUtils.ellipsize(text, new TextPaint(paint), room, TextUtils.TruncateAt.END).toString();
                canvas.drawText(text, left, (topHeight - fm.ascent - fm.descent) / 2f, paint);
            }
        }
        if (height > bottomTop) {
            float baseline = bottomTop + (height - bottomTop - fm.ascent - fm.descent) / 2f;
            StringBuilder status = new StringBuilder(time);
            if (power >= 0) {
                status.append(status.length() > 0 ? "  " : "").append(Math.round(power * 100)).append('%');
            }
            if (replaceChapterCommentNum > DEFAULT_REPLACE_CHAPTER_COMMENT_NUM) {
                status.append("  ").append(replaceChapterCommentNum);
            }
            canvas.drawText(status.toString(), left, baseline, paint);
            if (progress != null) {
                canvas.drawText(progress, right - paint.measureText(progress), baseline, paint);
            }
        }
    }
}
