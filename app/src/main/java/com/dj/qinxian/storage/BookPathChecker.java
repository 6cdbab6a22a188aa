package com.dj.qinxian.storage;

import java.io.File;

/** The file operations of a download that is read while it grows. */
public final class BookPathChecker {
    private BookPathChecker() {
    }

    /** A null path does not exist. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** A book's file that a link names: a file that is there (not a folder). */
    public static boolean isValidBookPath(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Replaces to with from. */
    public static boolean rename(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (source.renameTo(target)) {
            return true;
        }
        if (!source.exists() || !target.exists()) {
            return false;
        }
        File backup = new File(to + ".old");
        if (!target.renameTo(backup)) {
            return false;
        }
        if (source.renameTo(target)) {
            backup.delete();
            return true;
        }
        backup.renameTo(target);
        return false;
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static long getSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
