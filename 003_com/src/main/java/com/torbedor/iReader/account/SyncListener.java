/*
 * Receives sync start, then success and an error code.
 */
package com.torbedor.iReader.account;

public interface SyncListener {

	/** 开始同步 */
	void onStart();

	/** 同步结果 */
	void onResult(boolean success, int error);
}
