/*
 * Keeps a directory's files that end in a given suffix below a cap. Once their count reaches
 * maxCount, trimOldFiles deletes the removeCount files with the oldest modification times.
 */
package com.torbedor.iReader.voice.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <pre>
 *     desc   : 文件清理
 * </pre>
 */
public class FileCleaner {
    private File directory;
    private String suffix;
    private int maxCount;
    private int removeCount;

    public FileCleaner(File directory, String suffix, int maxCount, int removeCount) {
        this.directory = directory;
        this.suffix = suffix;
        this.maxCount = maxCount;
        this.removeCount = removeCount;
        // This check keeps trimOldFiles inside the array when it reads files[0] to
        // files[removeCount-1], because trimming only runs when at least maxCount files exist.
        if (removeCount > maxCount) {
            throw new IllegalArgumentException("清理长度大于总长度");
        }
    }

    /**
     * 文件数达到上限时，删除最旧的若干个文件
     */
    public void trimOldFiles() {
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
        // A null listing (for example, the path is not a directory) or fewer than maxCount matches
        // leaves everything untouched. With maxCount 10 and removeCount 3, ten matches remove the
        // three oldest files, and nine remove none.
        if (files == null || files.length < maxCount) return;

        // Sorting ascending by lastModified puts the oldest files first, so the loop below deletes
        // from the oldest end.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });

        for (int i = 0; i < removeCount; i++) {
            files[i].delete();
        }
    }
}
