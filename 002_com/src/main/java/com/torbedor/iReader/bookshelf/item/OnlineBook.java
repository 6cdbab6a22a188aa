/*
 * Describes an online book as fastjson reads and writes it, with each field's JSON key set
 * explicitly; for example pic maps onto picUrl. The nested ReadRecord carries the chapter,
 * position and percent read. The state and localOnly fields are kept only on the client, because
 * serialize=false leaves them out of written JSON.
 */
package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;

public class OnlineBook {
    @JSONField(name = "bookId")
    public int bookId;
    @JSONField(name = "bookName")
    public String bookName;
    @JSONField(name = "pic")
    public String picUrl;
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "completeState")
    public String completeState;
    @JSONField(name = "chapterCount")
    public int chapterCount;
    @JSONField(name = "lastChapterTime")
    public String lastChapterTime;
    @JSONField(name = "readRecord")
    public ReadRecord readRecord;
    /**
     * Set to 1 for each new instance; no setter exists, so only direct field writes change it.
     */
    @JSONField(serialize = false)
    public int state = 1;
    @JSONField(serialize = false)
    public boolean localOnly;

    public int getBookId() {
        return bookId;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getLastChapterTime() {
        return lastChapterTime;
    }

    public String getCompleteState() {
        return completeState;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setLastChapterTime(String lastChapterTime) {
        this.lastChapterTime = lastChapterTime;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Position and percent are held as strings, so no numeric check or parsing happens here.
     */
    public static class ReadRecord {
        @JSONField(name = "chapter")
        private int chapter;
        /**
         * The JSON key is spelled readpostion while the Java name is readPosition; renaming either
         * side changes which key is matched.
         */
        @JSONField(name = "readpostion")
        private String readPosition;
        @JSONField(name = "readpercent")
        private String readPercent;

        public String getReadPercent() {
            return readPercent;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }

        public void setReadPosition(String readPosition) {
            this.readPosition = readPosition;
        }

        public void setReadPercent(String readPercent) {
            this.readPercent = readPercent;
        }

        public String getReadPosition() {
            return readPosition;
        }

        public int getChapter() {
            return chapter;
        }
    }
}
