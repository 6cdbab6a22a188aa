/*
 * Holds the state shared by the float-window helper and the floating views: the book's id, type
 * and name, its play status and float type, the page and file path, and an exposure flag.
 * isFloatType counts only float types 1 and 2.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * 悬浮窗播放数据信息
 */
public class FloatBookInfo {
    public int bookId;
    public int bookType;
    public int playStatus = 0;
    public String page;
    public int floatType;
    public String filePath;
    public boolean hasExposed; // 曝光标记
    public String bookName;

    public boolean isFloatType() {
        return floatType == 1 || floatType == 2;
    }

    @Override
    public String toString() {
        return "FloatBookInfo{" +
                "bookId=" + bookId +
                ", bookType=" + bookType +
                ", playStatus=" + playStatus +
                ", page='" + page + '\'' +
                ", floatType=" + floatType +
                ", filePath='" + filePath + '\'' +
                ", hasExposed=" + hasExposed +
                ", bookName='" + bookName + '\'' +
                '}';
    }
}
