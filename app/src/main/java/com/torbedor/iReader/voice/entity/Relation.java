package com.torbedor.iReader.voice.entity;

/**
 * A link between a book and a related one (its audio edition, its fine edition), row of the
 * relation table.
 */
public class Relation {
    public long id;
    public int bookId;
    public int relationBookId;
    public int relationFineBookId;
    public int relationBookType;
    public int relationType;
    public long time;
    public String relationListener;
}
