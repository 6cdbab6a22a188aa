/*
 * Receives the raw upload event codes and their payload from MultipartUploader.
 */
package com.torbedor.iReader.core.download;

public interface UploadListener {
	void onEvent(int msgType, Object resume);
}
