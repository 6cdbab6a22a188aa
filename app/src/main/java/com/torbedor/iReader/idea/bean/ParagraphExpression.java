package com.torbedor.iReader.idea.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reactions left on one paragraph: for each emoji, how many readers picked it, and whether
 * this user did (mActiveEmojiId is the user's pick, 0 for none).
 */
public class ParagraphExpression {
    public int mChapterId;
    public int mParagraphId;
    public int mActiveEmojiId;
    private final Map<Integer, EmojiNum> emojiNums = new LinkedHashMap<>();

    public ParagraphExpression(int chapterId, int paragraphId) {
        mChapterId = chapterId;
        mParagraphId = paragraphId;
    }

    public EmojiNum getActiveEmojiNum() {
        return mActiveEmojiId == 0 ? null : emojiNums.get(mActiveEmojiId);
    }

    /** The count of the emoji, made at zero when the paragraph has none yet. */
    public EmojiNum getEmojiNum(int emojiId) {
        EmojiNum num = emojiNums.get(emojiId);
        if (num == null) {
            num = new EmojiNum();
            for (ParagraphEmoji emoji : ParagraphEmoji.getEmojiList()) {
                if (emoji.id == emojiId) {
                    num.mEmoji = emoji;
                }
            }
            emojiNums.put(emojiId, num);
        }
        return num;
    }

    public static class EmojiNum {
        public int clickNum;
        public int userNum;
        public ParagraphEmoji mEmoji;
    }
}
