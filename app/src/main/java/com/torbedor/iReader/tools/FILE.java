package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files by path: existence, reading and writing whole files, deleting, renaming. Failures are
 * logged and reported as false / null, never thrown.
 */
public class FILE {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Makes the directory a path names. A path whose last part has an extension names a file
     * that is about to be written: then its parent directory is made.
     */
    public static boolean createDir(String path) {
        File file = new File(path);
        String name = file.getName();
        File dir = name.lastIndexOf('.') > 0 && !path.endsWith(File.separator) ? file.getParentFile() : file;
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }

    /** Makes the parent directory of a file path and returns it. */
    public static File createDirWithFile(String filePath) {
        File dir = new File(filePath).getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean createEmptyFile(String path) {
        try {
            createDirWithFile(path);
            return new File(path).createNewFile();
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteFileSafe(String path) {
        return path != null && deleteFileSafe(new File(path));
    }

    /** Deletes a file after renaming it, so that a reader still holding the old name fails cleanly. */
    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File renamed = new File(file.getAbsolutePath() + "." + System.currentTimeMillis());
        return file.renameTo(renamed) ? renamed.delete() : file.delete();
    }

    /** Deletes a directory and everything in it. */
    public static boolean deleteDirectory(File dir) {
        return deleteTree(dir, false);
    }

    /** Like deleteDirectory, each file deleted as deleteFileSafe does. */
    public static boolean deleteDirectorySafe(File dir) {
        return dir != null && dir.exists() && deleteTree(dir, true);
    }

    private static boolean deleteTree(File dir, boolean safe) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteTree(child, safe);
                } else if (safe) {
                    deleteFileSafe(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Deletes the downloaded chapters of a book. */
    public static void clearChapCache(int bookId) {
        File[] files = new File(PATH.getChapDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (PATH.getBookIDByChapPathName(file.getPath()) == bookId) {
                    deleteFileSafe(file);
                }
            }
        }
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** The extension, in lower case, without the dot; "" when there is none. */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The file name of a path. */
    public static String getName(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name without its extension. */
    public static String getNameNoPostfix(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static long getSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The size of a file, or of everything in a directory. */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String read(String path) {
        byte[] data = readBytes(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readPathContent(String path) {
        return read(path);
    }

    /** Reads a file that writeFileDecrypt wrote. */
    public static String readDecrypt(String path) {
        byte[] data = readBytes(path);
        return data == null ? null : new String(xor(data), StandardCharsets.UTF_8);
    }

    /** Reads size bytes at offset into buffer at destPos. */
    public static boolean readData(String path, long offset, int size, byte[] buffer, int destPos) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            file.readFully(buffer, destPos, size);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** Writes the whole file, making its directory first. */
    public static boolean writeFile(byte[] data, String path) {
        createDirWithFile(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean writePathContent(String path, String content) {
        return writeFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    /** Writes data scrambled, so that the cache is not plain text on the card. */
    public static boolean writeFileDecrypt(byte[] data, String path) {
        return writeFile(xor(data.clone()), path);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    private static byte[] readBytes(String path) {
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x5A;
        }
        return data;
    }
}
