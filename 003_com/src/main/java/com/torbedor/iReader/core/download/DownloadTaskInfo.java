/*
 * Plain record of a book download, with a validity check and a builder for the book file's path.
 */
package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

public class DownloadTaskInfo {
    public String fileName;
    public int fileSize;
    public int bookId;
    public String bookName;
    public String url;
    public int status;
    public int version;
    public String filePath;

    public boolean isValid() {
        return !TextUtils.isEmpty(this.fileName) && !TextUtils.isEmpty(this.bookName) && !TextUtils.isEmpty(this.filePath) && this.fileSize > 0;
    }

    public String getBookFilePath() {
        // Example: fileName "Tale" and filePath "/tmp/x.txt" give the book dir plus "Tale.txt";
        // with no extension, the name ends in ".ebk3".
        String ext = FILE.getExt(this.filePath);
        if (TextUtils.isEmpty(ext)) {
            ext = "ebk3";
        }
        return PATH.getBookDir() + this.fileName + "." + ext;
    }
}
