package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the download list shows and keeps about one downloaded file: its kind (6: the app's own
 * update), name, source, the state of its transfer and its extra parameters.
 */
public class FileDownloadInfor {
    public int mType;
    public String mFileName;
    public String mDownloadURL;
    public String mIconURL;
    /** The size as shown, e.g. "8.2M". */
    public String mFileSize;
    public double mPrice;
    public String mAuthor;
    public String mIntroduce;
    public boolean isRange;
    public boolean mAutoDownload;
    public boolean mNeedBuy;
    public long mStartDownloadTime;
    public DOWNLOAD_INFO mDownload_INFO;
    public DownloadParams mFileInforExt;

    public FileDownloadInfor(int type, String filePath, String url, String iconUrl, String fileName, String fileSize,
                             double price, String author, boolean isRange) {
        mType = type;
        mDownloadURL = url;
        mIconURL = iconUrl;
        mFileName = fileName;
        mFileSize = fileSize;
        mPrice = price;
        mAuthor = author;
        this.isRange = isRange;
        mStartDownloadTime = System.currentTimeMillis();
        mDownload_INFO = new DOWNLOAD_INFO(filePath, url, 0, isRange, true);
    }

    public String getFilePath() {
        return mDownload_INFO.filePathName;
    }

    /** The fields kept in the Base column; the others have columns of their own. */
    public String toBaseStr() {
        try {
            return new JSONObject().put("type", mType).put("fileName", mFileName).put("url", mDownloadURL)
                    .put("icon", mIconURL).put("size", mFileSize).put("price", mPrice).put("author", mAuthor)
                    .put("introduce", mIntroduce).put("isRange", isRange).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Reads back what toBaseStr wrote; the file path and transfer state are set by the caller. */
    public static FileDownloadInfor toBaseProperty(JSONObject json) {
        FileDownloadInfor info = new FileDownloadInfor(json.optInt("type"), null, json.optString("url"),
                json.optString("icon"), json.optString("fileName"), json.optString("size"), json.optDouble("price", 0),
                json.optString("author"), json.optBoolean("isRange", true));
        info.mIntroduce = json.optString("introduce");
        return info;
    }
}
