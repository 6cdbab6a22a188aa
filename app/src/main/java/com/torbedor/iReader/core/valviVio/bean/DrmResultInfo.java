package com.torbedor.iReader.core.valviVio.bean;

/** The answer to a DRM token request: its code (0 granted), the message, its type and the chapter. */
public class DrmResultInfo {
    public int bookId;
    public int chapterId;
    public int code;
    public int mStatus;
    public String msg;
    public int msgType;

    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.mStatus = status;
    }
}
