/*
 * Stores one record per task id as a gzip-compressed UTF-8 file in the backup directory, named
 * from an MD5 of the package name, the current user key and the task id. loadData and saveData do
 * the raw file I/O and are synchronized on the singleton. getData, touch and update read a record
 * through loadData, rebuild the JSON and write it back through saveData. listBackupFiles returns
 * the current user's files and deletes files that carry the package prefix but belong to another
 * user key.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MsgBackupStore {
    private static MsgBackupStore instance;
    /**
     * Computed once at class load, so every path built during the process uses the same prefix;
     * files without it are never touched by listBackupFiles.
     */
    private static final String fileNamePrefix;

    static {
        fileNamePrefix = buildPackageHash();
    }

    private MsgBackupStore() {
    }

    /**
     * Joins the user name and customer id with "&", e.g. user "u1" and customer "c9" give "u1&c9";
     * when STR.isEmpty reports the name empty, the key is just "&" plus the customer id, so the
     * logged-out state still gets its own file set.
     */
    private static final String buildUserKey() {
        String userName = Account.getInstance().getUserName();
        if (STR.isEmpty(userName)) {
            userName = "";
        }
        return userName + "&" + Device.CUSTOMER_ID;
    }

    private static final String buildPackageHash() {
        String packageName = APK.getPackageName(APP.getAppContext());
        return MD5.getMD5(packageName);
    }

    /**
     * The second null check inside the class lock keeps two first callers from each creating an
     * instance.
     */
    public static MsgBackupStore getInstance() {
        if (instance == null)
            synchronized (MsgBackupStore.class) {
                if (instance == null) {
                    instance = new MsgBackupStore();
                }
            }
        return instance;
    }

    /**
     * Returns null when the backup directory does not exist or listFiles returns null; otherwise
     * only files whose names start with prefix plus the current user key.
     */
    public synchronized List<File> listBackupFiles() {
        File file = new File(PATH.getBackupDir());
        final String userKey = buildUserKey();
        final List<File> garbageFiles = new ArrayList<>();
        if (file.exists()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (!STR.isEmpty(filename) && filename.startsWith(fileNamePrefix)) {
                        if (filename.startsWith(fileNamePrefix + userKey)) {
                            return true;
                        }
                        // Files with this app's prefix but another user key are only collected
                        // here and deleted after listFiles returns, not inside the filter
                        // callback.
                        File garbageFile = new File(dir.getAbsolutePath() + File.separator + filename);
                        garbageFiles.add(garbageFile);
                    }
                    return false;
                }
            });
            int size = garbageFiles.size();
            for (int i = 0; i < size; ++i) {
                File f = garbageFiles.get(i);
                if (f.exists())
                    f.delete();
            }
            garbageFiles.clear();
            return files != null ? Arrays.asList(files) : null;
        }
        return null;
    }

    /**
     * Reads the whole file into memory, gunzips it and decodes it as UTF-8; a missing or
     * zero-length file gives "".
     */
    public synchronized String loadData(String taskId) {
        String result = "";
        String path = getBackupPath(taskId);
        File file = new File(path);
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            if (file.exists()) {
                byte[] buffer = new byte[4096];
                bis = new BufferedInputStream(new FileInputStream(file));
                bos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = bis.read(buffer, 0, buffer.length)) > 0) {
                    bos.write(buffer, 0, len);
                }
                byte[] data = bos.toByteArray();
                if (data.length > 0) {
                    // Any failure here, such as a corrupt gzip stream, lands in the catch, which
                    // deletes the file so the bad record is not read again.
                    data = Zip.unGZip(data);
                    result = new String(data, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists())
                file.delete();
            result = "";
        } finally {
            FILE.close(bis);
            FILE.close(bos);
        }
        return result;
    }

    /**
     * Example: prefix P, user key "u1&c9" and task "6" give the backup dir followed by P +
     * "u1&c9_6"; MsgScheduler.getMissingTasks checks this same path for existence.
     */
    public String getBackupPath(String taskId) {
        return PATH.getBackupDir() + fileNamePrefix + buildUserKey() + "_" + taskId;
    }

    /**
     * Returns only the "data" field; "" when the file is missing, empty, not valid JSON or lacks
     * that field.
     */
    public String getData(String taskId) {
        String info = loadData(taskId);
        if (STR.isEmpty(info)) {
            return "";
        }
        try {
            JSONObject task = new JSONObject(info);
            return task.optString(MsgScheduler.KEY_DATA, "");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns true both when there was no file and when deletion succeeded, so false means only
     * that an existing file could not be deleted.
     */
    public boolean deleteData(String taskId) {
        String path = MsgBackupStore.getInstance().getBackupPath(taskId);
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Rewrites the record with preTime set to now and every other field copied; a missing task,
     * version, interval, flag or data field makes the get call throw, and the file is then left
     * unchanged.
     */
    public void touch(String taskId) {
        String info = loadData(taskId);
        if (STR.isEmpty(info)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(info);
            int newTaskId = jo.getInt(MsgScheduler.KEY_TASK);
            String version = jo.getString(MsgScheduler.KEY_VERSION);
            long interval = jo.getLong(MsgScheduler.KEY_INTERVAL);
            String flag = jo.getString(MsgScheduler.KEY_FLAG);
            String data = jo.getString(MsgScheduler.KEY_DATA);

            jo = new JSONObject();
            jo.put(MsgScheduler.KEY_TASK, newTaskId);
            jo.put(MsgScheduler.KEY_INTERVAL, interval);
            jo.put(MsgScheduler.KEY_VERSION, version);
            jo.put(MsgScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            jo.put(MsgScheduler.KEY_FLAG, flag);
            jo.put(MsgScheduler.KEY_DATA, data);
            saveData(taskId, jo.toString());
        } catch (Exception e) {
        }

    }

    /**
     * Empty data returns before any file work, so the existing record stays.
     */
    public synchronized void saveData(String taskId, String data) {
        if (STR.isEmpty(data)) return;
        String path = getBackupPath(taskId);
        BufferedOutputStream bos = null;
        File backFile = new File(path);
        try {
            // Compression runs before the old file is deleted, but the catch deletes the file on
            // any exception, so a failed save leaves no record rather than the old one.
            byte[] gData = Zip.gZip(data.getBytes("UTF-8"));
            if (backFile.exists())
                backFile.delete();
            // When createNewFile returns false nothing is written and no exception is raised.
            if (backFile.createNewFile()) {
                bos = new BufferedOutputStream(new FileOutputStream(backFile));
                bos.write(gData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (backFile.exists())
                backFile.delete();
        } finally {
            FILE.close(bos);
        }
    }

    /**
     * Replaces only the data field; preTime is kept from the stored record, or set to now when
     * absent, so the task's due time is not reset unless preTime was missing.
     */
    public void update(String taskId, String data) {
        String info = loadData(taskId);
        if (STR.isEmpty(info)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(info);
            int newTaskId = jo.getInt(MsgScheduler.KEY_TASK);
            String version = jo.getString(MsgScheduler.KEY_VERSION);
            long interval = jo.getLong(MsgScheduler.KEY_INTERVAL);
            long preTime = jo.optLong(MsgScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            String flag = jo.getString(MsgScheduler.KEY_FLAG);

            jo = new JSONObject();
            jo.put(MsgScheduler.KEY_TASK, newTaskId);
            jo.put(MsgScheduler.KEY_INTERVAL, interval);
            jo.put(MsgScheduler.KEY_VERSION, version);
            jo.put(MsgScheduler.KEY_PRE_TIME, preTime);
            jo.put(MsgScheduler.KEY_FLAG, flag);
            jo.put(MsgScheduler.KEY_DATA, data);
            saveData(taskId, jo.toString());
        } catch (Exception e) {
        }
    }
}
