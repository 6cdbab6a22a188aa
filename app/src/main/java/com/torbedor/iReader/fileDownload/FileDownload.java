package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.Download;

/**
 * The transfer of one file of the download list; its record is kept by
 * {@link FileDownloadManager}.
 */
public class FileDownload extends Download {
    public FileDownloadInfor mFileProperty;

    public FileDownload(FileDownloadInfor info) {
        mFileProperty = info;
        init(info.mDownload_INFO);
    }

    @Override
    public void save() {
        FileDownloadManager.getInstance().saveDownload(this);
    }
}
