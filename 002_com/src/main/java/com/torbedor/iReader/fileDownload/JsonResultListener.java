/*
 * Callback that gets one JSONObject result through onResult.
 */
package com.torbedor.iReader.fileDownload;

import org.json.JSONObject;

public interface JsonResultListener {

	void onResult(JSONObject json);

}
