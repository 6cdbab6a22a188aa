/*
 * Builds the JSON body and request parameters for uploading reading statistics, and judges the
 * server's reply. buildUploadJson reads feature-usage accumulators and history read-time data from
 * TaskDBAdapter. It ORs bit flags for the reader settings now switched on into the first
 * accumulator, adds per-day book records up to a configurable day limit, and wraps it all as
 * [{"type":6,"data":{...}}]. An empty string means there is nothing to send. buildRequestParams
 * adds user, platform and push alias fields and signs the map, and isUploadSuccess reads the reply
 * code. The class also holds the XOR encoding used for ReadTask durations.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.thirdplatform.push.PushAliasUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTaskUploadUtil {

    public static final String KEY_TIME = "time";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_BOOK_ID = "bid";
    public static final String KEY_HISTORY = "history";
    public static final String KEY_DATA_LIST = "d1";
    public static final String KEY_RES_TYPE = "resType";
    /**
     * Each character is XORed with this value and cast back to char, so only its low 16 bits reach
     * the output.
     */
    private static final int XOR_KEY = 0xD02163A;
    public static final int FEATURE_ID_24 = 0x18;
    public static final int FEATURE_ID_22 = 0x16;
    public static final int FEATURE_ID_21 = 0x15;
    public static final int FEATURE_ID_2 = 0x2;
    public static final int FEATURE_ID_8 = 0x8;
    public static final int FEATURE_ID_9 = 0x9;
    public static final int FEATURE_ID_7 = 0x7;
    public static final int FEATURE_ID_4 = 0x4;
    public static final int FEATURE_ID_6 = 0x6;
    public static final int FEATURE_ID_5 = 0x5;
    public static final int FEATURE_ID_3 = 0x3;
    public static final int FEATURE_ID_1 = 0x1;
    public static final int FEATURE_ID_11 = 0xB;
    public static final int FEATURE_ID_20 = 0x14;
    public static final int FEATURE_ID_18 = 0x12;
    public static final int FEATURE_ID_19 = 0x13;
    public static final int FEATURE_ID_16 = 0x10;
    public static final int FEATURE_ID_12 = 0xC;
    public static final int FEATURE_ID_14 = 0xE;
    public static final int FEATURE_ID_17 = 0x11;
    public static final int FEATURE_ID_15 = 0xF;
    public static final int FEATURE_ID_13 = 0xD;
    public static final int FEATURE_ID_10 = 0xA;
    /**
     * Upper bound enforced by validateFeatureId and validateFeatureSlot; any id above it or at
     * most zero throws IllegalArgumentException.
     */
    public static final int MAX_FEATURE_ID = 23; // 最大的功能ID

    private static final String KEY_PLATFORM_ID = "platformId";
    private static final String KEY_CODE = "code"; // 上传数据返回结果
    private static final String KEY_USER_NAME = "user_name"; // 上传数据带的用户名
    private static final String KEY_DATA = "data"; // 上传数据带的数据
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TYPE = "type"; // 上传数据的类型
    private static final int TYPE_UPLOAD = 6; // 上传阅读信息的类型

    private static final String[] ENERGY_KEYS = {"e1", "e2", "e3"}; // 上传数据带的功能使用数据
    /**
     * Static cache of the day limit used by appendReadTimeRecords. A value of -1 means it has not
     * yet been read from SPHelperTemp; after the first read, the stored value (default 7) is
     * reused until this field is reset.
     */
    public static int cachedReadTimeDays = -1;

    /**
     * 验证功能ID是否有错
     * @param featureId
     * @return 功能ID
     * @throws IllegalArgumentException
     */
    public static int validateFeatureId(int featureId) throws IllegalArgumentException {
        if (featureId <= 0 || featureId > MAX_FEATURE_ID) {
            throw new IllegalArgumentException("Feature ID Error");
        }
        return featureId;
    }

    /**
     * 验证功能ID是否有错
     * @return 算法槽位
     * @throws IllegalArgumentException
     */
    public static int validateFeatureSlot(int featureId) throws IllegalArgumentException {
        if(featureId <= 0 || featureId > MAX_FEATURE_ID) {
            throw new IllegalArgumentException("Feature ID Error");
        }
        // Every valid id maps to slot 0, so all flags land in the first accumulator and the bit
        // position comes from the id alone.
        return 0;
    }

    /**
     * XOR 编码，返回 String 类型的XOR值
     * @param value
     * @return
     */
    public static String xorEncodeInt(int value) {
        // Encodes the decimal digits, so a negative value also encodes its leading '-'. Passing
        // the result to xorCipher restores the digits, since XOR with the same key undoes itself.
        String valueStr = String.valueOf(value);
        StringBuilder xorStr = new StringBuilder();
        for (int i = 0; i < valueStr.length(); i++) {
            xorStr.append((char) (valueStr.charAt(i) ^ XOR_KEY));
        }
        return xorStr.toString();
    }
    /**
     * XOR 编码，返回 String 类型的XOR值
     * @return
     */
    public static String xorCipher(String s) {
        StringBuilder xorStr = new StringBuilder();
        // A null string throws NullPointerException; the ReadTask callers catch it.
        for (int i = 0; i < s.length(); i++) {
            xorStr.append((char) (s.charAt(i) ^ XOR_KEY));
        }
        return xorStr.toString();
    }

    private static String buildUploadPayload(JSONObject dataObj) throws Exception {
        JSONArray root = new JSONArray();
        JSONObject item = new JSONObject();
        item.put(KEY_TYPE, TYPE_UPLOAD);
        item.put(KEY_DATA, dataObj);
        root.put(item);
        return root.toString();
    }

    public static JSONObject parseUploadData(String uploadData) {
        try {
            // Reverses buildUploadPayload by returning the first array element's data object.
            // Malformed text, a missing element or a missing data key all end in null.
            return new JSONArray(uploadData).optJSONObject(0).optJSONObject(KEY_DATA);
        } catch (Throwable e) {
        }
        return null;
    }

    protected static Map<String, String> buildRequestParams(String userName, String uploadData, boolean isSignTime) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put(KEY_DATA, uploadData);
        p.put(KEY_USER_NAME, userName);
        p.put(KEY_PLATFORM_ID, "501656");
        p.put(KEY_ALIAS, PushAliasUtil.getAlias());
        // Signing runs after all four fields are in the map. The flag chooses server-time signing
        // over hash signing.
        if (isSignTime) {
            AccountHandler.signWithServerTime(p);
        } else {
            AccountHandler.signWithHash(p);
        }

        return p;
    }

    /**
     * 添加累积时长数据
     * @return 是否有数据
     * @throws Exception
     */
    private static boolean appendFeatureAccumulate(String user_name, JSONObject uploadData) throws Exception {

        JSONObject energy = new JSONObject();
        long[] featureAccumulates = TaskDBAdapter.getInstance()
                .queryFeatureAccumulate();

        // Flags are ORed into the queried array before it is serialized. Whenever the array is
        // non-empty and a flagged setting is on, slot 0 becomes non-zero and hasEnergy turns true.
        markConfiguredFeatures(featureAccumulates);

        boolean hasEnergy = false;
        // At most the first three accumulators are sent, under e1, e2 and e3; a shorter array
        // sends fewer keys.
        for (int i = 0; i < featureAccumulates.length && i < ENERGY_KEYS.length; i++) {
            energy.put(ENERGY_KEYS[i], featureAccumulates[i]);
            hasEnergy = hasEnergy || featureAccumulates[i] != 0;
        }

        JSONArray t = TaskDBAdapter.getInstance().getHistroyReadTimeJson(user_name);
        if (t.length() > 0) {
            energy.put(KEY_DATA_LIST, t);
        }
        hasEnergy = hasEnergy || (t.length() > 0);
        // The history object is added only when some accumulator is non-zero or history rows
        // exist.
        if (hasEnergy) {
            uploadData.put(KEY_HISTORY, energy);
        }

        return hasEnergy;
    }

    private static boolean appendReadTimeRecords(String user_name, JSONObject uploadData) throws Exception {
        Map<String, List<ReadTask>> readTimes = TaskDBAdapter.getInstance().getReadTimeMap(user_name);
        if (readTimes.size() == 0)
            return false;

        // count starts at 1 and rises only for days that have records, so at most
        // cachedReadTimeDays non-empty days are added. With the default of 7, the eighth non-empty
        // day stops the loop, and empty days are skipped without using up the limit.
        int count = 1;
        for (String day : readTimes.keySet()) {
            if (cachedReadTimeDays == -1)
                cachedReadTimeDays = SPHelperTemp.getInstance().getInt("readTimeUploadDays", 7);

            if (count > cachedReadTimeDays) {
                break;
            }

            List<ReadTask> l = readTimes.get(day);
            if (l.size() <= 0) {
                continue;
            }
            count++;
            JSONObject t = new JSONObject();
            JSONArray d1 = new JSONArray();
            // A failure while building records is printed, and the records built so far are still
            // attached for that day.
            try {
                for (ReadTask task : l) {
                    JSONObject record = new JSONObject();
                    record.put(KEY_BOOK_ID, task.getBookId());
                    record.put(KEY_FORMAT, task.getFormat());
                    record.put(KEY_TIME, task.getReadTime());

                    // resType is always present in each record, as "" when missing.
                    if(!TextUtils.isEmpty(task.getResType())){
                    	record.put(KEY_RES_TYPE, task.getResType());
                    }else{
                    	record.put(KEY_RES_TYPE, "");
                    }
                    d1.put(record);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            t.put(KEY_DATA_LIST, d1);
            // Each day's key holds {"d1":[...]} beside the history entry in the same data object.
            uploadData.put(day, t);
        }
        return true;
    }

    private static void markConfiguredFeatures(long[] featureAccumulates) {
        if (featureAccumulates == null || featureAccumulates.length == 0) {
            return ;
        }

        boolean userProtectEyeMode = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        boolean userFullScrollMode = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
        boolean userNightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        boolean appLockOn = ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock;

        if (userProtectEyeMode) {
            int id = validateFeatureId(ReadTaskUploadUtil.FEATURE_ID_4);
            int index = validateFeatureSlot(ReadTaskUploadUtil.FEATURE_ID_4);
            // Bit id-1 marks the feature: id 4 gives 1<<3 = 8, and id 15 gives 1<<14 = 16384.
            long flag = 0x1L << (id - 1);
            // Guards arrays shorter than the slot index.
            if (index < featureAccumulates.length) {
                featureAccumulates[index] |= flag;
            }
        }

        if (userFullScrollMode) {
            int id = validateFeatureId(ReadTaskUploadUtil.FEATURE_ID_15);
            int index = validateFeatureSlot(ReadTaskUploadUtil.FEATURE_ID_15);
            long flag = 0x1L << (id - 1);
            if (index < featureAccumulates.length) {
                featureAccumulates[index] |= flag;
            }
        }

        if (userNightMode) {
            int id = validateFeatureId(ReadTaskUploadUtil.FEATURE_ID_9);
            int index = validateFeatureSlot(ReadTaskUploadUtil.FEATURE_ID_9);
            long flag = 0x1L << (id - 1);
            if (index < featureAccumulates.length) {
                featureAccumulates[index] |= flag;
            }
        }

        if (appLockOn) {
            int id = validateFeatureId(ReadTaskUploadUtil.FEATURE_ID_14);
            int index = validateFeatureSlot(ReadTaskUploadUtil.FEATURE_ID_14);
            long flag = 0x1L << (id - 1);
            if (index < featureAccumulates.length) {
                featureAccumulates[index] |= flag;
            }
        }
    }
    /**
     * 组装上传的json数据
     */
    public static String buildUploadJson(String user_name) throws Exception {
        JSONObject uploadData = new JSONObject();
        boolean hasEnergy = appendFeatureAccumulate(user_name, uploadData);
        LOG.D("ReadListenTag", "获取上传数据 历史数据 ：" + uploadData);
        // The non-short-circuit |= always runs appendReadTimeRecords, even when history already
        // found data, so both parts get added.
        hasEnergy |= appendReadTimeRecords(user_name, uploadData);
        LOG.D("ReadListenTag", "获取上传数据 不超过7天数据 ：" + uploadData);
        // Returns "" instead of an empty payload when neither part had data, so callers can tell
        // there is nothing to send.
        return hasEnergy ? buildUploadPayload(uploadData) : "";
    }

    /**
     * Builds the same history block as buildUploadJson. The day records, however, come from a
     * single date's query placed directly under d1 instead of under per-day keys.
     */
    public static String buildTodayUploadJson(String user_name, String date) throws Exception {
        JSONObject energy = new JSONObject();
        JSONObject uploadData = new JSONObject();

        long[] featureAccumulates = TaskDBAdapter.getInstance().queryFeatureAccumulate();
        markConfiguredFeatures(featureAccumulates);

        boolean hasEnergy = false;
        for (int i = 0; i < featureAccumulates.length && i < ENERGY_KEYS.length; i++) {
            energy.put(ENERGY_KEYS[i], featureAccumulates[i]);
            hasEnergy = hasEnergy || (featureAccumulates[i] != 0);
        }

        JSONArray t = TaskDBAdapter.getInstance().getHistroyReadTimeJson(user_name);
        if (t.length() > 0) {
            energy.put(KEY_DATA_LIST, t);
        }
        hasEnergy = hasEnergy || (t.length() > 0);
        if (hasEnergy) {
            uploadData.put(KEY_HISTORY, energy);
        }

        JSONArray todayReadTimeJson = TaskDBAdapter.getInstance().getTodayReadTimeJson(user_name, date);
        // d1 is set even when today's array is empty; only the return value decides whether
        // anything is sent.
        uploadData.put(KEY_DATA_LIST, todayReadTimeJson);
        hasEnergy = hasEnergy || todayReadTimeJson.length() > 0;

        return hasEnergy ? buildUploadPayload(uploadData) : "";
    }

    /**
     * 根据 code 判断上传成功
     */
    public static boolean isUploadSuccess(String responseJson) {
        if (TextUtils.isEmpty(responseJson)) {
            return false;
        }
        // An unparsable reply, or one whose code is missing or not an integer, keeps -1 and counts
        // as failure.
        int code = -1;
        try {
            JSONObject jo = new JSONObject(responseJson);
            code = jo.getInt(KEY_CODE);
        } catch (JSONException e) {
            LOG.E("LOG", "Task Upload Response JSON Error");
        }

        if (code == 0) {
            return true;
        } else {
            LOG.I("LOG", "Task Upload Response Code:" + code);
            return false;
        }
    }

}
