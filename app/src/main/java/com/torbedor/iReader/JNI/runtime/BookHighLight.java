package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

/**
 * A highlight or note on a range of the book's text (positions as the layout engine gives them),
 * kept in the book database's highlight table. remark holds the note: a highlight without one is a
 * plain highlight (type 0), one with a note is type 1. mIdea says where it stands in its chapter.
 */
public class BookHighLight extends LocalIdeaBean {
    public static final int TYPE_HIGHLIGHT = 0;
    public static final int TYPE_NOTE = 1;

    public int color;
    public ParagraphIdeaBean mIdea;

    /** The type a stored remark gives: 0 without a note, 1 with one. */
    public static int getType(String remark) {
        return TextUtils.isEmpty(remark) ? TYPE_HIGHLIGHT : TYPE_NOTE;
    }

    public int getType() {
        return getType(remark);
    }

    @Override
    public int getChapterId() {
        return mIdea == null ? 0 : mIdea.chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public double getParagraphId() {
        return mIdea == null ? 0 : mIdea.paragraphId;
    }

    /** The paragraph the note's count is kept for. */
    @Override
    public int getGroupId() {
        return (int) getParagraphId();
    }

    public int getParagraphOffset() {
        return mIdea == null ? 0 : mIdea.paragraphOffset;
    }

    @Override
    public boolean isPercent() {
        return false;
    }

    /** A plain highlight is only the reader's own; a note is private when written so (type 1; a shared one is 2). */
    @Override
    public boolean isPrivate() {
        return getType() == TYPE_HIGHLIGHT || mIdea == null || mIdea.noteType == 1;
    }

    @Override
    public int getUIType() {
        return getType() == TYPE_NOTE ? 2 : 3;
    }
}
