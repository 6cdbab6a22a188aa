/*
 * Keeps an ordered list of unique string records in memory, shared through a lazily created
 * singleton. It stores the list as one comma-joined, gzip-compressed file for each app package and
 * user. loadRecords reads that file and splits it back into records through addRecord. save joins
 * the list with serialize and writes it, or deletes the file when the list is empty. The file path
 * is rebuilt from the current account name on every call, so loading or saving after a user change
 * uses a different file.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

public class PredRecordCache {
    private static PredRecordCache instance;
    private static final String FILE_SUFFIX = ".pred";
    /**
     * Insertion order is kept, and addRecord stores each value at most once; the methods that
     * change the list lock on this instance.
     */
    private LinkedList<String> records = new LinkedList<String>();

    private PredRecordCache() {
    }

    private static final String getPackageMd5() {
        return MD5.getMD5(APK.getPackageName(APP.getAppContext()));
    }

    private static final String getUserKey() {
        String username = Account.getInstance().getUserName();
        // A null or empty account name becomes the empty string so the key never contains "null".
        // With no user signed in, the key starts with "&" followed by the customer id.
        if (STR.isEmpty(username)) {
            username = "";
        }

        String key = String.format("%s&%s", username, Device.CUSTOMER_ID);
        return key;
    }

    private synchronized String serialize(final LinkedList<String> records) {
        if (records == null)
            return null;
        // An empty list deletes the stored file and returns "", which makes save skip writing, so
        // clearing every record also clears the file.
        if (0 == records.size()) {
            FILE.delete(getFilePath());
            return "";
        }
        String result = null;
        StringBuilder sb = new StringBuilder();
        for (String record : records) {
            sb.append(record + ",");
        }
        // Drops the trailing separator: records "a" and "b" build "a,b,", which is trimmed to
        // "a,b".
        sb.deleteCharAt(sb.lastIndexOf(","));
        result = sb.toString();
        return result;
    }

    public static PredRecordCache getInstance() {
        if (instance == null) {
            synchronized (PredRecordCache.class) {
                if (instance == null) {
                    instance = new PredRecordCache();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the backup dir, the MD5 of the package name, "reader1&" plus the customer id for a
     * user named reader1, and ".pred", with nothing between the parts.
     */
    public String getFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(PATH.getBackupDir());
        sb.append(PredRecordCache.getPackageMd5());
        sb.append(PredRecordCache.getUserKey());
        sb.append(PredRecordCache.FILE_SUFFIX);
        return sb.toString();
    }

    public void loadRecords() {
        final String allData = readFile();
        if (!TextUtils.isEmpty(allData)) {
            // String.split drops trailing empty pieces, so a stored "a,b," yields two records;
            // addRecord skips duplicates read from the file.
            if (allData.contains(",")) {
                String[] ss = allData.split(",");
                for (int i = 0; i < ss.length; i++) {
                    addRecord(ss[i]);
                }
            } else {
                addRecord(allData);
            }
        }
    }

    public synchronized String readFile() {
        return Util.readGzipData(getFilePath());
    }

    public synchronized void removeRecord(final String record) {
        if (TextUtils.isEmpty(record)) {
            return;
        }
        // A comma-separated argument removes each listed record that is present; LinkedList.remove
        // takes out only the first match, which is enough because addRecord stores no duplicates.
        if (record.contains(",")) {
            String[] ss = record.split(",");
            for (int i = 0; i < ss.length; i++) {
                if (records.contains(ss[i])) {
                    records.remove(ss[i]);
                }
            }
        } else {
            records.remove(record);
        }
    }

    // 检查记录中是否存在target，target可用逗号分隔多个
    public synchronized boolean containsRecord(final String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (target.contains(",")) {
            String[] ss = target.split(",");
            for (int i = 0; i < ss.length; i++) {
                if (records.contains(ss[i])) {
                    return true;
                }
            }
        } else {
            if (records.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list itself, so changes made through it show up in the next save.
     */
    public synchronized LinkedList<String> getRecords() {
        return records;
    }

    public synchronized void addRecord(final String record) {
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    public synchronized void save() {
        final String content = serialize(records);
        // Null means there was no list, and "" means serialize just deleted the file; neither case
        // is written.
        if (STR.isEmpty(content)) {
            return;
        }

        Util.saveGzipData(getFilePath(), content);
    }
}
