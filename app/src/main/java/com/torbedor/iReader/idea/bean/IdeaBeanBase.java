package com.torbedor.iReader.idea.bean;

import java.io.Serializable;

/**
 * The base of the ideas kept for a book: one is placed by a percent of a chapter (PercentIdeaBean)
 * or by a range of the text (BookHighLight). Ideas are grouped by their chapter.
 */
public abstract class IdeaBeanBase implements Serializable {

    public abstract int getChapterId();

    /** True for an idea placed by percent, false for one on a text range. */
    public abstract boolean isPercent();

    public int getGroupId() {
        return getChapterId();
    }
}
