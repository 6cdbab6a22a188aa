/*
 * Callback that receives a download's info object and an integer status code when told of a status
 * change.
 */
package com.torbedor.iReader.fileDownload;

public interface FileDownloadStatusListener {

	public static final int STATE_CODE_1 = 1;
	public static final int STATE_CODE_3 = 3;
	public static final int STATE_CODE_4 = 4;
	public static final int STATE_CODE_5 = 5;
    void onStatusChanged(FileDownloadInfor fileInfo, int status);
}
