package com.torbedor.iReader.read.ui.bean;

/** The book read last, as a cold start reopens it: its id, name, file, chapter and place. */
public class ColdBook {
    public int bookId;
    public String bookName;
    public String bookPath;
    public int currentChapIndex;
    public String currentChapName;
    public String readProgress;
}
