package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;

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

    /** An update's diff, once here, is patched into the new package. */
    @Override
    protected void onFinish() {
        super.onFinish();
        if (mFileProperty.mFileInforExt != null && "true".equals(mFileProperty.mFileInforExt.getParam("isDiffUpdate"))) {
            SoftUpdateManager.applyDiffPatch(APP.getAppContext());
        }
    }

    @Override
    public void save() {
        FileDownloadManager.getInstance().saveDownload(this);
    }
}
