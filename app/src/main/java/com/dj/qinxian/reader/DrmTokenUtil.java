package com.dj.qinxian.reader;

import com.torbedor.iReader.tools.FILE;

/**
 * Which books open only with a DRM token from the server: the store's serial epub (zyepub, its
 * chapters encrypted one by one as they are downloaded) and ebk3.
 */
public class DrmTokenUtil {

    public static boolean isDrmBook(String path) {
        String ext = FILE.getExt(path);
        return "zyepub".equals(ext) || "ebk3".equals(ext);
    }

    /** A book whose downloaded chapters come encrypted (the serial epub). */
    public static boolean isEncrypted(String path) {
        return "zyepub".equals(FILE.getExt(path));
    }
}
