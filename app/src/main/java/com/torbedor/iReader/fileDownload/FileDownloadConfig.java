package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Where downloaded files go: the download directory under the app's work directory.
 */
public final class FileDownloadConfig {
    private FileDownloadConfig() {
    }

    public static String getDownloadFullPath(String fileName) {
        File dir = new File(PATH.getWorkDir() + "download/");
        dir.mkdirs();
        return dir.getPath() + "/" + fileName;
    }

    /**
     * As {@link #getDownloadFullPath}, for a name that comes from the server: characters a file
     * name cannot hold become '_'.
     */
    public static String getDownloadFullPathFix(String fileName) {
        return getDownloadFullPath(fileName.replaceAll("[\\\\/:*?\"<>|\\s]", "_"));
    }
}
