/*
 * Describes one splash image from a JSON config and keeps its file on disk in step with it. init
 * parses the fields, decides expiry and derives the file path from the MD5 of the URL, then load
 * either deletes stale files or starts download. download fetches into a .tmp file with resumable
 * HTTP and records the expected length in SPHelperTemp under the same MD5 key. The temp file is
 * renamed only when its size matches that length, while SplashCache marks the path as busy.
 */
package com.torbedor.iReader.Platform.Splash;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.Serializable;

import org.json.JSONObject;

public class SplashInfor implements Serializable {

    private static final long serialVersionUID = -7735804057137253410L;
    private static final int RETRY_COUNT = 3;

    /**
     * MD5 of the splash URL, used both as the file name and as the SPHelperTemp key holding the
     * expected byte count.
     */
    protected String mUnique;
    public int mId;
    public String mAction;
    public String mActionData;
    public long mShowTime;
    public long mEndTime;
    private long mStartTime;
    public String mFilePath;
    private String mFileTmp;
    private String mSplashUrl;
    private int mRetry;
    private HttpChannel mChannel;
    public boolean isExpired;

    protected SplashInfor() {
    }

    private void download() {
        if (mChannel != null) {
            mChannel.cancel();
            mChannel = null;
        }

        // Without a recorded length, a leftover partial file could not be checked later, so the
        // download starts from scratch.
        if (SPHelperTemp.getInstance().getInt(mUnique, 0) == 0) {
            FILE.delete(mFileTmp);
        }

        if (FILE.isExist(mFilePath)) {
            return;
        }
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object objMsg) {
                // 下载结束
                if (eventId == AbsHttpChannel.EVENT_ON_FINISH_FILE) {
                    if (FILE.isExist(mFileTmp)) {
                        // A size that differs from the recorded content length means the file is
                        // incomplete; it is discarded and the length reset so the next attempt
                        // starts over.
                        if ((int) FILE.getSize(mFileTmp) != SPHelperTemp.getInstance().getInt(
                                mUnique,
                                0)) {
                            FILE.delete(mFileTmp);
                            SPHelperTemp.getInstance().setInt(mUnique, 0);
                        } else {
                            FILE.rename(mFileTmp, mFilePath);
                        }
                    }
                    SplashCache.remove(mFilePath);
                } else if (eventId == AbsHttpChannel.EVENT_ON_ERROR) {
                    // 出错重试
                    if (mRetry < RETRY_COUNT) {
                        mRetry++;
                        download();
                    } else {
                        SplashCache.remove(mFilePath);
                    }

                } else if (eventId == AbsHttpChannel.EVENT_ON_RECV_START) {
                    // 开始接收，记录文件总长度
                    if (SPHelperTemp.getInstance().getInt(mUnique, 0) == 0) {
                        DATA_ON_RECV datap = (DATA_ON_RECV) objMsg;
                        SPHelperTemp.getInstance().setInt(mUnique, datap.contentLength);
                    }
                }
            }
        });
        mChannel.getUrlFileContinue(mSplashUrl, mFileTmp);
    }

    private void load() {
        mFileTmp = mFilePath + ".tmp";

        // Expired or URL-less entries clear both files and the recorded length so nothing stale
        // remains.
        if (isExpired || STR.isEmptyNull(mSplashUrl)) {
            FILE.delete(mFilePath);
            FILE.delete(mFileTmp);
            SPHelperTemp.getInstance().setInt(mUnique, 0);
            return;
        }
        if (SplashCache.contains(mFilePath)) {
            return;
        }

        if (FILE.isExist(mFilePath)) {
            return;
        }

        SplashCache.putIfAbsent(mFilePath, this);
        download();
    }

    protected boolean init(String jsonString) {
        // Starts as expired so that a missing or unparsable config leaves the entry unusable.
        isExpired = true;
        if (STR.isEmptyNull(jsonString))
            return false;

        try {
            JSONObject json = new JSONObject(jsonString);
            mSplashUrl = json.optString("splashurl", "");
            mStartTime = json.optLong("starttime", 0);
            mEndTime = json.optLong("endtime", 0);
            mShowTime = json.optLong("showtime", 0);

            String action = json.optString("action", "");
            String data = json.optString("data", "");
            long curDay = DATE.currDateLong();
            // A missing start or end time also counts as expired.
            isExpired = curDay > mEndTime || mStartTime == 0 || mEndTime == 0;

            if (!STR.isEmptyNull(action) && !STR.isEmptyNull(data)) {
                mAction = action;
                mActionData = data;
                LOG.I("LOG", "Splash Data Action:" + mAction + "ActionData:" + mActionData);
            }
            mUnique = MD5.getMD5(mSplashUrl);
            mFilePath = PATH.getSkinDir() + mUnique;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The result reflects only whether the fields are present; an entry with both times set
        // but already past endtime returns true while load deletes its files.
        boolean result = mStartTime > 0 && mEndTime > 0 && !STR.isEmptyNull(mSplashUrl);
        load();
        return result;
    }

}
