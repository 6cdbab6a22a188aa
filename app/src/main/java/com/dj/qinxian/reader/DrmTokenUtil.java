package com.dj.qinxian.reader;

import com.torbedor.iReader.tools.FILE;

/** Which book files need a DRM token to be read: the store's encrypted formats (zyepub, ebk3). */
public class DrmTokenUtil {

    public static boolean isDrmBook(String bookPath) {
        if (bookPath == null) {
            return false;
        }
        String ext = FILE.getExt(bookPath).toLowerCase();
        return "zyepub".equals(ext) || "ebk3".equals(ext);
    }

    /** Its chapters come encrypted and need the book's token. */
    public static boolean isEncrypted(String bookPath) {
        return isDrmBook(bookPath);
    }
}
