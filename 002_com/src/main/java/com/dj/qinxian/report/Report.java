/*
 * Gathers a report's parameters and attached files into a zip in a per-user work directory.
 * Callers fill params through putParam and attach files through addFile, which caps the combined
 * attachment size at 4 MiB. buildParams then sets workDir and zipPath, adds common device and
 * account fields, calls the subclass send(), writes the params to info.json and zips every
 * attached file. Files attached with the delete flag, including info.json, are removed after a
 * successful zip.
 */
package com.dj.qinxian.report;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.DeviceIdUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Report {

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_APP_PLATFORM = "app_platform";
    public static final String KEY_BOOK_ID = "book_id";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_MODEL_NUMBER = "model_number";
    public static final String KEY_ANDROID_RELEASE = "android_release";
    public static final String KEY_SCENE_REASON = "scene_reason";
    public static final String KEY_SCENE_REASON_CODE = "scene_reason_code";
    public static final String KEY_TIMESTAMP = "ts";

    private static final String FILE_SUFFIX = ".iz";
    private String zipPath;

    // 上报id
    private String reportId;

    private long totalSize;

    /**
     * The limit is 4 × 1024 × 1024 = 4,194,304 bytes, applied to the summed sizes of attached
     * files.
     */
    private static final long MAX_TOTAL_SIZE = 1024 * 1024 * 4;

    /**
     * Maps each attached file or directory to whether it is deleted after zipping.
     */
    private ArrayMap<File, Boolean> fileFlags;

    private ReportField reportField;
    protected Map<String, String> params;
    protected String workDir;

    /**
     * params and reportField are kept only when both are non-null. Otherwise params stays null,
     * and putParam, fillCommonParams and writeInfoJson do nothing.
     */
    public Report(ReportField reportField, Map<String, String> params) {
        if (params != null && reportField != null) {
            this.params = params;
            this.reportField = reportField;
        }
    }

    /**
     * Only files flagged true are deleted. Directories go to File.delete(), which removes a
     * directory only when it is empty.
     */
    private void deleteTempFiles(){
        if (fileFlags == null || fileFlags.isEmpty()) {
            return;
        }
        for (Map.Entry<File, Boolean> entry : fileFlags.entrySet()) {
            if (entry.getValue()) {
                entry.getKey().delete();
            }
        }
    }

    /**
     * Writing these keys overwrites any value the caller put there. For example, book_id is reset
     * to empty, and ts is stamped in milliseconds since the epoch.
     */
    private void fillCommonParams(Map<String, String> map) {
        if (map == null) {
            return;
        }

        map.put(KEY_USER_ID, Account.getInstance().getUserName());
        map.put(KEY_DEVICE_ID, DeviceIdUtil.getDeviceId(APP.getAppContext()));
        map.put(KEY_APP_VERSION, Device.APP_UPDATE_VERSION);
        map.put(KEY_NETWORK, DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
        map.put(KEY_CHANNEL_ID, Device.CUSTOMER_ID);
        map.put(KEY_APP_PLATFORM, "501656");
        map.put(KEY_SCENE, reportField.getCode() + "");
        map.put(KEY_MODEL_NUMBER, DeviceInfor.mModelNumber + "");
        map.put(KEY_ANDROID_RELEASE, Build.VERSION.RELEASE + "");
        map.put(KEY_BOOK_ID, "");

        // 时间戳
        map.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
    }

    public abstract void send();

    public abstract Severity getSeverity();


    /**
     * 压缩日志文件夹
     *
     * @return
     */
    protected File buildZip() {
        // Returns null when buildParams has not yet set zipPath or when nothing was attached.
        if (zipPath == null || fileFlags == null || fileFlags.isEmpty()) {
            return null;
        }

        File filezip = null;
        ZipOutputStream out = null;
        try {
            filezip = new File(zipPath);
            if (!filezip.exists()) {
                filezip.createNewFile();
            }

            // FileOutputStream truncates the file, so each build replaces the previous zip at the
            // same user and device path.
            out = new ZipOutputStream(new FileOutputStream(filezip));
            Iterator<Map.Entry<File, Boolean>> iterator = fileFlags.entrySet().iterator();
            for (File file : fileFlags.keySet()) {
                if (!file.exists()) {
                    continue;
                }

                // A top-level directory's children are stored under its name. Example: logs
                // holding a.txt and sub/b.txt yields the entries logs/a.txt and logs/sub/b.txt. A
                // plain file is stored by its bare name.
                if (file.isDirectory()) {
                    File[] array = file.listFiles();
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        addToZip(out, array[i], file.getName() + File.separator);
                    }
                } else {
                    addToZip(out, file, "");
                }
            }

            out.finish();

            deleteTempFiles();
        } catch (Exception ex) {
            // On any failure, the partial zip is deleted and null is returned. Flagged files are
            // not deleted in this case, so they stay on disk.
            if (filezip != null) {
                filezip.delete();
                filezip = null;
            }
            LOG.e("compressFile::" + ex);
        } finally {
            Util.close(out);
        }

        return filezip;
    }

    /**
     * A file is copied in 1 KiB chunks into one entry named basePath plus its file name. A
     * directory is handled by recursing into it with its name appended to basePath, so an empty
     * directory produces no entry.
     */
    private static void addToZip(ZipOutputStream out, File f, String basePath) throws Exception {
        if (!f.isDirectory()) {
            byte[] buffer = new byte[1024];
            InputStream is = new FileInputStream(f);
            try {
                out.putNextEntry(new ZipEntry(basePath + f.getName()));
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
            } finally {
                is.close();
            }
        } else {
            File[] files = f.listFiles();
            for (File file : files) {
                addToZip(out, file, basePath + f.getName() + File.separator);
            }
        }
    }

    /**
     * 创建info.json文件(包含信息摘要)
     *
     * @param map
     */
    private void writeInfoJson(Map<String, String> map) {
        if (map == null) {
            return;
        }

        // scene_message is added to the same map, so the params returned by buildParams carry it.
        // info.json is registered with the delete flag, and it is left out of the zip if adding it
        // would pass the size cap.
        try {
            map.put("scene_message", reportField.getValue());

            String path = workDir + File.separator + "info.json";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }

            FILE.writeFile(object.toString().getBytes(), file.getAbsolutePath());
            addFile(file, true);
        } catch (JSONException e) {
            LOG.e("JSONException", e);
        } catch (IOException e) {
            LOG.e("IOException", e);
        }
    }

    /**
     * The order matters: workDir must exist before writeInfoJson writes into it, and send() runs
     * after the common params are filled but before info.json and the zip are built. The built zip
     * is located through getZipPath().
     */
    public final Map<String, String> buildParams() {
        // 更新工作区目录
        workDir = PATH.getWorkDir() + "report";
        FILE.createDir(workDir);
        // Example: user "u1" and device "d9" give workDir/u1_d9.iz.
        zipPath = workDir + File.separator + Account.getInstance().getUserName() + "_" + DeviceIdUtil.getDeviceId(APP.getAppContext()) + FILE_SUFFIX;
        fillCommonParams(params);
        send();
        writeInfoJson(params);
        buildZip();
        return params;
    }

    public void putParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }

    public void addFile(File file) {
        addFile(file, false);
    }

    /**
     * 添加上传文件
     *
     * @param file
     * @param needDelete 是否需要删除
     */
    public void addFile(File file, boolean needDelete) {
        if (file == null || !file.exists()) {
            return;
        }

        if (fileFlags == null) {
            fileFlags = new ArrayMap<>();
        }

        long size = FILE.getFileSize(file);

        totalSize += size;

        // Example: with 3 MiB already attached, a 2 MiB file brings the total to 5 MiB, which is
        // above the cap. The file is not attached, and its length is taken back off the total.
        if (totalSize <= MAX_TOTAL_SIZE) {
            fileFlags.put(file, needDelete);
        } else {
            totalSize -= file.length();
            LOG.d("文件过大...");
        }
    }

    public String getReportId() {
        return reportId;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

}
