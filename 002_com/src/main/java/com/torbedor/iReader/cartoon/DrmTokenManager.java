/*
 * Fetches a DRM token for one chapter of a numeric book id and blocks the calling thread until a
 * listener callback reports the outcome through the shared DrmState. requestToken sends the
 * chapter's locally saved message type and vip code along with the device and user fields. On a
 * zero response code it decodes and stores the token, plus a JSON record that the next request
 * reads back. requestTimeStamp waits on the state in the same way, and both need state.result at
 * -1 before the call.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.drm.IDRMTimeStampListener;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DrmTokenManager {

    public static final int DEFAULT_VERSION = 1;
    public static final String KEY_MSG_TYPE = "msgtype";
    public static final String KEY_TOKEN = "token";

    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_CHAPTER_ID = "chapterId";
    private static final String KEY_DEV_ID = "devId";
    private static final String KEY_USER_NAME = "usrName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FID = "fid";

    protected String vipCode;
    private final String vipCodeKey = "vipCode";
    private static final String KEY_VIP_CODE = "vipCode";

    private boolean needDrmCheck;
    private HttpsChannel httpsChannel;
    private String bookId;
    private int chapterId;
    private int msgType;
    private int responseCode;
    private String errorMessage;
    private int status;
    public DrmState state;

    public DrmTokenManager(String bookId, int chapterId, boolean check, DrmState state) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.needDrmCheck = check;
        this.state = state;
    }

    /**
     * Cuts the path at its last separator; a path with no separator makes lastIndexOf return -1
     * and substring throw.
     */
    private void createParentDir(String path) {
        String dirPath = path.substring(0, path.lastIndexOf(File.separator));
        FILE.createDir(dirPath);
    }

    /**
     * Resets msgType to 0 so a missing or unreadable record is sent as type 0, while vipCode keeps
     * whatever it held before; parseInt sits outside the try, so a non-numeric bookId throws to
     * the caller.
     */
    private void loadLocalDrmInfo() {
        msgType = 0;
        String path = DRMUtil.getDRMExpandDownloadPath(Integer.parseInt(bookId), chapterId);
        if (FILE.isExist(path)) {
            String str = FILE.read(path);
            try {
                JSONObject obj = (JSONObject) new JSONTokener(str).nextValue();
                msgType = obj.optInt(KEY_MSG_TYPE);
                vipCode = obj.optString(vipCodeKey);
            } catch (Exception e) {
                LOG.E("CartoonDRM", "getDrmMsgTypeAndVipCode");
            }
        }
    }

    /**
     * Loops instead of waiting once, so a result written before this thread reaches wait is still
     * seen and spurious wakeups are ignored; an interrupt ends the wait with the flag restored and
     * result possibly still -1.
     */
    private void waitForResult() {
        synchronized (state) {
            try {
                while (state.result == -1) {
                    state.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * notify wakes only one thread blocked on this DrmState.
     */
    private void notifyState(int result, int errorCode, String message) {
        synchronized (state) {
            state.result = result;
            state.errorCode = errorCode;
            state.message = message;
            state.notify();
        }
    }

    /**
     * Returns the base64 token only when code is 0 and both files are written, otherwise null; for
     * a non-zero code it keeps status and msg in fields for the retry report.
     */
    private String parseTokenResponse(String result) {
        String token = null;
        try {
            JSONObject root = new JSONObject(result);
            responseCode = root.getInt("code");

            if (responseCode == 0) {// 请求Token 成功
                JSONObject body = root.getJSONObject("body");
                token = body.getString(KEY_TOKEN);
                // These locals shadow the fields, so the response's type and vipCode are only
                // persisted, not copied into msgType or vipCode.
                int msgType = root.optInt(KEY_TYPE);
                String vipCode = root.optString(KEY_VIP_CODE);
                // The token is returned only if writing succeeds.
                if (!saveDrmToken(token, msgType, vipCode)) {
                    token = null;
                }
            } else {// 请求Token失败
                status = root.optInt("status");
                errorMessage = root.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("CartoonDRM", "parseDRMTokenType");
        }
        return token;
    }

    /**
     * Writes the decoded token bytes to the token path, then a JSON record of the base64 token,
     * msgType and vipCode to the expand path that loadLocalDrmInfo reads; any exception, including
     * a non-numeric bookId, yields false.
     */
    private boolean saveDrmToken(String base64Token, int msgType, String vipCode) {
        boolean result = false;
        try {
            FILE.writeFile(BASE64.decode(base64Token), DRMUtil.getDRMTokenDownloadPath(Integer.parseInt(bookId), chapterId));

            JSONObject root = new JSONObject();
            root.putOpt(KEY_TOKEN, base64Token);
            root.putOpt(KEY_MSG_TYPE, msgType);
            root.putOpt(vipCodeKey, vipCode);
            String dpath = DRMUtil.getDRMExpandDownloadPath(Integer.parseInt(bookId), chapterId);
            createParentDir(dpath);
            FILE.writeFile(root.toString().getBytes(), dpath);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("CartoonDRM", "writeDrmFile");
        }
        return result;
    }

    private void notifyStateFull(int result, int errorCode, String message, int msgType, int status) {
        synchronized (state) {
            state.result = result;
            state.errorCode = errorCode;
            state.message = message;
            state.msgType = msgType;
            state.vipStatus = status;
            state.notify();
        }
    }

    /**
     * signWithHash runs before loadLocalDrmInfo, so type, fid and vipCode are put into the map
     * after signing; vipCode is left out when empty or null.
     */
    private Map<String, String> buildParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(KEY_BOOK_ID, bookId);
        params.put(KEY_CHAPTER_ID, String.valueOf(chapterId));
        params.put(KEY_DEV_ID, Util.urlEncode(DeviceInfor.getDeviceId()));
        params.put(KEY_USER_NAME, Account.getInstance().getUserName());
        AccountHandler.signWithHash(params);
        loadLocalDrmInfo();
        params.put(KEY_TYPE, String.valueOf(msgType));
        params.put(KEY_FID, String.valueOf(72));
        if (!(STR.isEmptyNull(vipCode)))
            params.put(KEY_VIP_CODE, vipCode);
        return params;
    }

    /**
     * Success gives STATE_TIMESTAMP_OK and any error gives STATE_ERROR with code 4352 and an empty
     * message.
     */
    public void requestTimeStamp() {
        DRMHelper mDrmHelper = new DRMHelper();
        mDrmHelper.setDRMTimeStampListener(new IDRMTimeStampListener() {

            @Override
            public void onComplete(String result) {
                notifyState(DrmState.STATE_TIMESTAMP_OK, 0, "");
            }

            @Override
            public void onError(String error) {
                notifyState(DrmState.STATE_ERROR, 4352, "");
            }
        });
        mDrmHelper.getTimeStamp();
        waitForResult();
    }

    /**
     * Blocks until event 5 or 0 arrives; every other event is ignored and leaves the caller
     * waiting.
     */
    public void requestToken() {
        Map<String, String> params = buildParams();
        httpsChannel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 5: {
                        String tokenStream = (String) obj;
                        // An empty or null token, whether from a non-zero code, a failed write or
                        // a parse error, is reported as STATE_RETRY with the stored code, message,
                        // local msgType and status.
                        String result = parseTokenResponse(tokenStream);
                        if (!TextUtils.isEmpty(result)) {
                            notifyState(DrmState.STATE_TOKEN_OK, 0, "");
                        } else {
                            notifyStateFull(DrmState.STATE_RETRY, responseCode, errorMessage, msgType, status);
                        }
                        break;
                    }
                    case 0:
                        // Event 0 carries no response code, so -1 is passed and the event object,
                        // if present, becomes the message.
                        notifyState(DrmState.STATE_RETRY, -1, obj == null ? null : (String) obj);
                        break;
                    default:

                        break;
                }
            }
        });
        httpsChannel.onPost(URL.appendURLParamNoSign(URL.URL_DRM_TOKEN_CARTOON_DOWNLOAD), params);
        waitForResult();
    }

    /**
     * Written by the callbacks and read by the blocked caller; result -1 means no outcome yet, and
     * the STATE_ constants are the values that end the wait.
     */
    public static class DrmState {

        public int result = -1;
        public int errorCode;
        public String message;
        public int msgType;
        public int vipStatus;

        public static final int STATE_PENDING = 1;
        public static final int STATE_TOKEN_OK = 2;
        public static final int STATE_TIMESTAMP_OK = 3;
        public static final int STATE_RETRY = 4;
        public static final int STATE_ERROR = 5;

        /**
         * Call before reusing the state for another request, since waitForResult returns at once
         * for any result other than -1.
         */
        protected void reset() {
            result = -1;
            errorCode = -1;
            message = "";
            msgType = -1;
            vipStatus = -1;
        }
    }

}
