/*
 * Counts the chapter files of one book held in the shared chapter directory, through one shared
 * instance.
 */
package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/** The issues of a magazine the device holds: its chapter files. */
public class MagazineDownloadManager {
    private static final MagazineDownloadManager INSTANCE = new MagazineDownloadManager();

    public static MagazineDownloadManager getInstance() {
        return INSTANCE;
    }

    public int getDownloadedCount(int bookId) {
        // The underscore keeps book 12 from matching book 123, since "12_" is not a prefix of
        // "123_5".
        String prefix = bookId + "_";
        File[] files = new File(PATH.getChapDir()).listFiles();
        int count = 0;
        // listFiles gives null for a missing or unreadable directory, so the count stays 0.
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix) && PATH.isChapPathName(f.getAbsolutePath())) {
                    count++;
                }
            }
        }
        return count;
    }
}
