/*
 * Holds one book's reading record for upload: account, book id, resource type, format and read
 * time, plus the read time in XOR-encoded text form. The constructors that take account and book
 * data go through setAll, which stores either an encoding it computes from readTime or the
 * caller's own encoded string. Readers move between the plain and encoded durations with
 * getReadTimeText and getDecryptedReadTime, which use ReadTaskUploadUtil's XOR helpers, and
 * getBookSha gives a hex digest that identifies a book.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.read.util.ReadConfigUtil;

import java.util.Date;

public class ReadTask extends BaseTask {

    public String account; // 用户帐号
    public String bookId; // 书本对应ID
    public int readTime; // 用来累计阅读时间
    public String format;
    public String formatOverride;
    /**
     * Kept beside readTime but never recomputed when readTime changes through setReadTime, so the
     * two values can differ.
     */
    public String encryDuration; // 混淆过的阅读时长
    public String bookName;
    public String bookPath;
    public String resType;

    public ReadTask() {

    }

    public String getBookId() {
        return bookId;
    }

    public String getFormat() {
        return format;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getReadTimeText() {
        // Prefers the stored encoded text. When none is set it encodes readTime on the fly, and a
        // zero time gives "" instead of the encoding of "0".
        if (TextUtils.isEmpty(encryDuration)) {
            return getReadTime() == 0 ? "" : ReadTaskUploadUtil.xorEncodeInt(getReadTime());
        } else {
            return encryDuration;
        }
    }

    public String getBookPath() {
        return bookPath;
    }

    /** The SHA-1 (hex) of a book's id, or of a local file's name, sent with its reading time. */
    public static String getBookSha(String name) {
        // String.valueOf turns a null name into the text "null", so null still hashes. Any digest
        // or encoding failure returns "" instead of throwing.
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(String.valueOf(name).getBytes("UTF-8"))) {
                // Masking with 0xff makes negative bytes print as two hex digits (byte -1 gives
                // "ff"), so a successful SHA-1 of 20 bytes yields 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getDecryptedReadTime() {
        int time = 0;
        try {
            // XOR-decodes and then parses. A null encryDuration or non-numeric text throws, which
            // is swallowed, so the result is 0.
            time = Integer.parseInt(ReadTaskUploadUtil.xorCipher(encryDuration));
        } catch (Throwable e) {
        }
        return time;
    }

    public String getDisplayFormat() {
        // An empty or null override falls back to getDefaultFormat().
        if (TextUtils.isEmpty(formatOverride)) {
            return getDefaultFormat();
        } else {
            return formatOverride;
        }
    }

    public String getBookName() {
        return bookName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAll(String account, String bookID, String resType, String format, int readTime, String encry) {
        this.account = account;
        this.bookId = bookID;
        this.resType = resType;
        this.readTime = readTime;
        // Format drops to "" when ReadConfigUtil.isEmptyOrZero accepts the book id, so such a
        // record carries no format.
        this.format = ReadConfigUtil.isEmptyOrZero(bookID) ? "" : format;
        // Name and path are cleared here, so records built through setAll never keep values from
        // the name/path constructor.
        this.bookName = "";
        this.bookPath = "";
        encryDuration = encry;
    }

    public void setFormatOverride(String format) {
        formatOverride = format;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setEncryDuration(String duration) {
        encryDuration = duration;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResType() {
        return resType;
    }

    @Override
    public String toString() {
        String dt = "null";
        try {
            // dt stays "null" when encryDuration cannot be decoded, for example when it is null.
            dt = ReadTaskUploadUtil.xorCipher(encryDuration);
        } catch (Throwable e) {
        }
        return "ReadTask{" +
                "mAccount='" + account + '\'' +
                ", mBookId='" + bookId + '\'' +
                ", mReadTime=" + readTime +
                ", mFormat='" + format + '\'' +
                ", mEncryDuration='" + encryDuration + '\'' +
                ", Duration='" + dt + '\'' +
                ", mBookName='" + bookName + '\'' +
                ", mBookPath='" + bookPath + '\'' +
                ", mResType='" + resType + '\'' +
                '}';
    }

    public ReadTask(Date date) {
        super(date);
    }

    public ReadTask(Date date, String bookName, String bookPath) {
        this(date);
        this.bookName = bookName;
        this.bookPath = bookPath;
    }

    public ReadTask(Date date, String account, String bookID, String resType, String format, int readTime) {
        this(date);
        // Encodes readTime here so the encoded and plain durations start out consistent.
        setAll(account, bookID, resType, format, readTime, ReadTaskUploadUtil.xorEncodeInt(readTime));
    }

    public ReadTask(Date date, String account, String bookID, String resType, String format, int readTime,
                    String encry) {
        this(date);
        // The caller's encoded string is stored as given and is not checked against readTime.
        setAll(account, bookID, resType, format, readTime, encry);
    }
}
