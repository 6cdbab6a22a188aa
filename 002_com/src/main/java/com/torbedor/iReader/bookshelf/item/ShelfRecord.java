/*
 * Holds a shelf record result: a code, a timestamp, paging fields and a map of items under integer
 * keys. Each ShelfRecordItem carries one book's metadata and reading progress, plus a completeness
 * test and a toString that lists every field.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.HashMap;

public class ShelfRecord {

    public int code;
    public long timestamp;
    public int pageIndex;
    public int pageSize;
    /**
     * A put with an existing key replaces the earlier item, so the map holds at most one item per
     * key.
     */
    public HashMap<Integer, ShelfRecordItem> itemsById;

    public static class ShelfRecordItem {
        public String bookName;
        public String pic;
        public String completeState;
        public int bookId;
        public int bookType;
        public float readPercent;
        public String readPosition;
        public int readChapter;
        public int bookFileType;
        public long updateTime;
        public int actionType;
        public int chapterCnt;

        /**
         * Compares ignoring case, so both Y and y count as complete; any other value, such as N,
         * does not.
         */
        public boolean isComplete() {
            return completeState.equalsIgnoreCase("Y");
        }

        @Override
        public String toString() {
            return "ShelfRecordItem{" +
                    "bookId=" + bookId +
                    ", bookName='" + bookName + '\'' +
                    ", readChapter=" + readChapter +
                    ", readPosition='" + readPosition + '\'' +
                    ", readPercent=" + readPercent +
                    ", updateTime=" + updateTime +
                    ", bookFileType=" + bookFileType +
                    ", bookType=" + bookType +
                    ", actionType=" + actionType +
                    ", chapterCnt=" + chapterCnt +
                    ", completeState='" + completeState + '\'' +
                    ", pic='" + pic + '\'' +
                    '}';
        }
    }

}
