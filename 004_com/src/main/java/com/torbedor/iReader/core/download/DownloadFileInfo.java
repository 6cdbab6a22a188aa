/*
 * Metadata holder for one downloadable book file, with a helper that builds its local path under
 * the book directory and a check that the required fields are filled.
 */
package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

public class DownloadFileInfo {

    public String filePath;
    public int fileSize;
    public String fileName;
    public String token;
    public String url;
    public int bookId;
    public int chapterId;
	public int type;

    /**
     * 本地路径
     */
    public String getLocalPath() {
        String ext = FILE.getExt(filePath);
        // The extension is the only part taken from filePath, and the name comes from fileName;
        // when filePath has no extension, ebk3 is used.
        if (TextUtils.isEmpty(ext)) ext = "ebk3";
        return PATH.getBookDir() + fileName + "." + ext;
    }

    public boolean isValid() {
        // A fileSize of zero or less makes the info invalid, even when all of the strings are set.
        return !TextUtils.isEmpty(fileName) &&
                !TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(filePath) &&
                fileSize > 0;
    }

}
