/*
 * Gzip compresses and decompresses whole byte arrays in memory. ZipFiles writes regular files into
 * one archive. The two extraction methods share unzip, which keeps the entries whose names start
 * with a prefix and can drop their folders. Both archive directions stream through copy.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Gzip of request and backup bodies; zip files of plug-ins and of the settings backup.
 */
public class Zip {

    /**
     * The gzip stream must be closed before toByteArray, because closing writes the trailer;
     * reading the buffer inside the try would give truncated data.
     */
    public static byte[] gZip(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    /**
     * The text is encoded as UTF-8 before compressing.
     */
    public static byte[] gZip(String text) throws java.io.IOException {
        return gZip(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole decompressed content is held in memory; input without a gzip header makes the
     * constructor throw a ZipException.
     */
    public static byte[] unGZip(byte[] data) throws java.io.IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return copy(in, new ByteArrayOutputStream()).toByteArray();
        }
    }

    /** Zips the files, each under its own name, into zipPath. */
    public static void ZipFiles(List<String> files, String zipPath) throws java.io.IOException {
        FILE.createDirWithFile(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : files) {
                File file = new File(path);
                // Paths that are missing or are folders are skipped without an error.
                if (!file.isFile()) {
                    continue;
                }
                // Each entry takes only the file's name, so two files with the same name in
                // different folders give a duplicate entry, and ZipOutputStream throws a
                // ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /** Extracts the entries under the folder dir of the zip into destDir, keeping their paths. */
    public static boolean unZipDirFile(String zipPath, String destDir, String dir) {
        // The added slash makes dir "libs" match "libs/a.so" but not "libsx/a.so".
        return unzip(zipPath, destDir, dir + "/", false);
    }

    /** Extracts the entries whose names start with prefix (a plug-in's libraries) flat into destDir. */
    public static boolean unzipFileByRegForPlug(String zipPath, String destDir, String prefix, String pluginId) {
        return unzip(zipPath, destDir, prefix, true);
    }

    private static boolean unzip(String zipPath, String destDir, String prefix, boolean flat) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Folder entries are skipped; the folders a file needs are made from its parent
                // further down.
                if (entry.isDirectory() || !name.startsWith(prefix)) {
                    continue;
                }
                // With flat, "lib/arm/a.so" lands at destDir/a.so; otherwise at
                // destDir/lib/arm/a.so.
                File target = new File(destDir, flat ? new File(name).getName() : name);
                // Entries whose resolved path leaves destDir, such as "../x", are skipped. The
                // separator keeps "/d/dest2/x" from passing as inside "/d/dest".
                if (!target.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); FileOutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            // True also when no entry matched the prefix.
            return true;
        } catch (Exception e) {
            // Any failure logs and returns false; files already extracted are kept.
            LOG.e(e);
            return false;
        }
    }

    private static <T extends java.io.OutputStream> T copy(InputStream in, T out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // The loop ends when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out;
    }
}
