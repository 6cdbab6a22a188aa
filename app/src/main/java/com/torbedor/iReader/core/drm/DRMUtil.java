package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

/**
 * Where a chapter's DRM files are kept, beside the downloaded chapters: its token (the licence the
 * engine opens the chapter with) and its expand file (the token's text with its message type and
 * vip code, sent back with the next token request).
 */
public class DRMUtil {

    public static String getDRMTokenDownloadPath(int bookId, int chapterId) {
        return PATH.getChapDir() + bookId + "_" + chapterId + ".drm";
    }

    public static String getDRMExpandDownloadPath(int bookId, int chapterId) {
        return PATH.getChapDir() + bookId + "_" + chapterId + ".drmex";
    }
}
