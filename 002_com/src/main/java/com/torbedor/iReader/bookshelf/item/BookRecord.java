/*
 * Mutable record of a shelf book: file path and type, display details, reading position, last read
 * time and sort order.
 */
package com.torbedor.iReader.bookshelf.item;

public class BookRecord {
    public int fileType;
    public String filePath;
    public int bookFlag;
    public String fileName;
    public String author;
    public String description;
    public String coverUrl;
    public int position;
    public String lastReadTime;
    public int sortIndex;

}
