package com.torbedor.iReader.idea.bean;

import java.io.Serializable;

/** Where a highlight's idea stands in its chapter: paragraph and offset, as ParagraphIdeaDao keeps it. */
public class ParagraphIdeaBean implements Serializable {
    public int bookId;
    /** The highlight's id. */
    public long notesId;
    public int noteType;
    public int chapterId;
    public String chapterName;
    public double paragraphId;
    public int paragraphOffset;
    public int versionId;
    public int floor;
}
