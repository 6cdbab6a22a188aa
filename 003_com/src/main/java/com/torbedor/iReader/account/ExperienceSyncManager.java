/*
 * Synchronizes a user's reading experience logs with the server through one shared instance. It
 * uploads the local logs, then downloads the server copy into a file, and reports through an
 * ExperienceCallback. startSync chooses upload or download by comparing the time since the last
 * upload with an interval the server sets. The upload compresses and encrypts on a background
 * thread, and parseExperienceData turns a successful status into a download. httpChannel holds one
 * request at a time, since each step cancels the previous one. cancelled blocks further steps
 * until startSync clears it.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public final class ExperienceSyncManager extends ExperienceLogPaths {
    private static ExperienceSyncManager instance;
    private HttpChannel httpChannel;
    private Thread uploadThread;
    private ExperienceCallback callback;
    private boolean cancelled;
    private int uploadCount;

    /**
     * The stored default is today's value, so with nothing stored this returns false. It returns
     * true when the stored value is 0, which uploadExperience writes, or a day other than today.
     * requestAutoSync stops when this returns true.
     */
    private boolean shouldAutoUpload() {
        int date = Util.getCurrDate();
        int autoUploadDate = SPHelperTemp.getInstance().getInt("AutoUpload", date);
        if (autoUploadDate == 0 || autoUploadDate != date) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static ExperienceSyncManager getInstance() {
        if (instance == null)
            synchronized (ExperienceSyncManager.class) {
                instance = new ExperienceSyncManager();
            }
        return instance;
    }

    private ExperienceSyncManager() {
        cancelled = false;
        uploadCount = 0;
    }

    /**
     * With no callback set, results are dropped.
     */
    private void notifyExperienceLoaded(AccountExperienceResp resp) {
        if (callback != null) {
            callback.onSuccess(resp);
        }
    }

    /**
     * The response is only initialised here and carries no downloaded data. Downloaded data lands
     * in the experience file instead.
     */
    private void notifyDefaultExperience() {
        AccountExperienceResp resp = new AccountExperienceResp();
        resp.init();
        notifyExperienceLoaded(resp);
    }

    /**
     * Steps are DES decrypt, gunzip, UTF-8 decode, then JSON. The order id and interval are reset
     * before parsing, so a failure leaves the defaults. intervalSecond is in seconds: 30 is stored
     * as 30000 ms, and a missing key gives 10000 s, stored as 10,000,000 ms.
     */
    private void parseExperienceData(byte[] data) {
        try {
            data = Util.desDecrypt(data, "DES_KEY_PLACEHOLDER");
            data = Zip.unGZip(data);
            String strData = new String(data, "UTF-8");
            SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", "");
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 10000);
            JSONObject jsonObject = new JSONObject(strData);
            String orderId = jsonObject.optString("nextOrderId", "");
            ExperienceOpenBookManager.getInstance().setNextOrderId(orderId);

            int intervalSecond = jsonObject.optInt("intervalSecond", 10000);
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 1000 * intervalSecond);

            int status = jsonObject.optInt("status", 1);
            // Status 0 or 3 retries the upload once. The first time uploadCount becomes 1 and the
            // upload runs again. The second time it becomes 2 and nothing follows: no download and
            // no callback.
            if (status == 0 || status == 3) {
                uploadCount++;
                if (uploadCount <= 1) {
                    uploadExperience();
                }
                return;
            }
            uploadCount = 0;
            ReadStatConstants.resetStatFile();
            ExperienceOpenBookManager.getInstance().setUserName(userName);
            // Blocks the thread delivering this event for 3 seconds before the download.
            Thread.sleep(3000);
            downloadExperience();
        } catch (Exception e) {
            LOG.I("LOG", "ERROR..paserUploadForResult");
            if (callback != null) {
                callback.onFail(2);
            }
        }

    }

    /**
     * Reports onFail(1) when no user name is set. The download goes to a ".cache" file and
     * replaces the real file only on success, so a failed download keeps the old data.
     */
    private synchronized void downloadExperience() {
        if (TextUtils.isEmpty(userName)) {
            if (callback != null) {
                callback.onFail(1);
            }
            return;
        }
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        // Checked after the old request is cancelled, so a cancelled manager ends with no request
        // running.
        if (cancelled)
            return;

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventCode, Object o) {
                switch (eventCode) {
                    // file downloaded
                    case 7:
                        FILE.delete(ReadStatConstants.expSynDateFilePath);
                        FILE.rename(ReadStatConstants.expSynDateFilePath + ".cache", ReadStatConstants.expSynDateFilePath);
                        notifyDefaultExperience();
                        break;
                    // request failed
                    case 0:
                        if (callback != null) {
                            callback.onFail(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        String urlStr = URL.URL_EXP_DOWN;
        urlStr = URL.appendURLParam(urlStr);
        httpChannel.getUrlFile(urlStr, ReadStatConstants.expSynDateFilePath + ".cache");
    }

    /**
     * cancelled stays true until startSync clears it. Until then both upload and download return
     * early, and an upload thread still compressing quits before sending.
     */
    public synchronized void cancelUpload() {
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        cancelled = true;
    }

    /**
     * Does not clear cancelled. It returns when shouldAutoUpload is true or an earlier upload
     * thread is still alive.
     */
    public synchronized void requestAutoSync(String userName) {
        updatePaths(userName);
        if (shouldAutoUpload()) {
            return;
        }
        if (uploadThread != null && uploadThread.isAlive())
            return;

        uploadExperience();
    }

    public synchronized void setAutoUploadDate(int date) {
        SPHelperTemp.getInstance().setInt("AutoUpload", date);
    }

    /**
     * Event 6 passes the raw response bytes to parseExperienceData. A failed upload still falls
     * back to a download.
     */
    private OnHttpEventListener uploadListener = new OnHttpEventListener() {
        @Override
        public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object o) {
            switch (eventCode) {
                // byte response received
                case 6:
                    byte[] data = (byte[]) o;
                    parseExperienceData(data);
                    break;
                // request failed
                case 0:
                    downloadExperience();
                    break;
                default:
                    break;
            }
        }
    };

    public synchronized void setCallback(ExperienceCallback callback) {
        this.callback = callback;
    }

    /**
     * The default result is sent before the network check, so the caller gets one even offline.
     * For example, with the last upload 5000 ms ago and a stored interval of 10000 ms, the
     * difference of 5000 is not greater, so only a download runs.
     */
    public synchronized void startSync(String userName) {
        uploadCount = 0;
        cancelled = false;
        updatePaths(userName);
        notifyDefaultExperience();
        if (Device.getNetType() == -1) {
            return;
        }
        long lastDate = SPHelperTemp.getInstance().getLong("Exp_Syn_Date", 0);
        long time = System.currentTimeMillis();
        long diff = time - lastDate;
        if (diff > SPHelperTemp.getInstance().getLong("Exp_Syn_Date_Length", 10000)) {
            uploadExperience();
        } else {
            downloadExperience();
        }
    }

    /**
     * Records the upload time and sets AutoUpload to 0 before the thread starts. Later errors in
     * the thread are swallowed without a callback.
     */
    public synchronized void uploadExperience() {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        if (Device.getNetType() == -1) {
            return;
        }
        if (cancelled)
            return;
        SPHelperTemp.getInstance().setLong("Exp_Syn_Date", System.currentTimeMillis());
        setAutoUploadDate(0);
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ExperienceLogStore store = new ExperienceLogStore(userName);
                String jsonStr = store.readLogsAsJson();
                // With no logs to send, the upload is skipped and the download runs directly.
                if (TextUtils.isEmpty(jsonStr)) {
                    downloadExperience();
                    return;
                }
                try {
                    byte[] byteStr = jsonStr.getBytes("UTF-8");
                    byteStr = Zip.gZip(byteStr);
                    byteStr = Util.desEncrypt(byteStr, "DES_KEY_PLACEHOLDER");
                    synchronized (ExperienceSyncManager.this) {
                        // Re-checked under the monitor because the compression ran unlocked. A
                        // cancel or a newer upload thread replacing uploadThread makes this one
                        // give up.
                        if (cancelled || uploadThread != Thread.currentThread()) {
                            return;
                        }
                        httpChannel = new HttpChannel();
                        httpChannel.setOnHttpEventListener(uploadListener);
                        String urlStr = URL.URL_EXP_UPLOAD;
                        urlStr = URL.appendURLParam(urlStr);
                        httpChannel.getUrlByteArray(urlStr, byteStr);
                    }
                } catch (Exception e) {
                }
            }
        }, "Upload Exp");
        uploadThread.start();
    }

    public synchronized ExperienceCallback getCallback() {
        return callback;
    }
}
