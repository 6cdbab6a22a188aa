package com.torbedor.iReader.idea.bean;

/** An idea placed at a percent of a chapter, as PercentIdeaDao keeps it. */
public class PercentIdeaBean extends LocalIdeaBean {
    public int chapterId;
    public double percent;
    public int noteType;
    public String taskId;
    /** Ideas of type 1 are kept private; a shared one is type 2 (the reader writes 1 or 2). */
    @Override
    public int getChapterId() {
        return chapterId;
    }

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public boolean isPrivate() {
        return noteType == 1;
    }

    @Override
    public int getUIType() {
        return 1;
    }
}
