package com.torbedor.iReader.bookshelf.bookChapUpdate;

/**
 * A shelf book whose chapters were updated, from the update reminder's list (URL_BOOK_UPDATE_REMIND,
 * one JSON object a book). BookChapUpdateManager keeps those on the shelf and fills in their name and
 * file from the shelf; two entries are the same book when their ids are equal.
 */
public class BookChapUpdate {
    private int bookId;
    private String bookName;
    private String filePath;
    private int updatedChapterNum;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUpdatedChapterNum() {
        return updatedChapterNum;
    }

    public void setUpdatedChapterNum(int updatedChapterNum) {
        this.updatedChapterNum = updatedChapterNum;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookChapUpdate && ((BookChapUpdate) o).bookId == bookId;
    }

    @Override
    public int hashCode() {
        return bookId;
    }

    @Override
    public String toString() {
        return bookId + ":" + bookName + "(+" + updatedChapterNum + ")";
    }
}
