package com.torbedor.iReader.bookshelf.item;

import java.util.Locale;

/**
 * A row of the local file list (a file, or the letter label above a group of files), and the
 * book type each file extension opens as.
 */
public class FileItem {
    /** Book types as BookItem.mType keeps them. */
    public static final int TYPE_TXT = 1;
    public static final int TYPE_UMD = 2;
    public static final int TYPE_OFFICE = 3;
    public static final int TYPE_PDF = 4;
    public static final int TYPE_EBK3 = 5;
    public static final int TYPE_CHM = 8;
    public static final int TYPE_EBK2 = 9;
    public static final int TYPE_EPUB = 10;
    public static final int TYPE_OPUB = 23;
    public static final int TYPE_ZYEPUB = 24;
    public static final int TYPE_MOBI = 25;

    public String mTitle;
    public boolean mIsLabel;
    /** The file's path (not set on a label). */
    public String mFullPath;
    public boolean mIsDirectory;
    /** Whether the file is on the shelf already. */
    public boolean mImported;

    public boolean isLabel() {
        return mIsLabel;
    }

    /**
     * The type of a book file by its extension (without the dot, any case); an unknown one opens
     * as text.
     */
    public static int getBookType(String ext) {
        if (ext == null) {
            return TYPE_TXT;
        }
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "umd":
                return TYPE_UMD;
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "wps":
                return TYPE_OFFICE;
            case "pdf":
                return TYPE_PDF;
            case "ebk3":
                return TYPE_EBK3;
            case "chm":
                return TYPE_CHM;
            case "ebk2":
                return TYPE_EBK2;
            case "epub":
                return TYPE_EPUB;
            case "opub":
                return TYPE_OPUB;
            case "zyepub":
                return TYPE_ZYEPUB;
            case "mobi":
                return TYPE_MOBI;
            default:
                return TYPE_TXT;
        }
    }

    /**
     * The type a new row for the file at path starts with.
     */
    public static int getInitBookType(String path) {
        if (path == null) {
            return TYPE_TXT;
        }
        int dot = path.lastIndexOf('.');
        return getBookType(dot < 0 ? "" : path.substring(dot + 1));
    }
}
