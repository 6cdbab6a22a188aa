/*
 * Builds a report as a parameter map plus a zip of attached files. buildParams is the entry point
 * and runs a fixed sequence: it sets the report directory and zip path, fills common device and
 * account parameters, and calls the subclass hook onPrepare. It then writes every parameter to
 * info.json, attaches that file and zips all attachments. Each attachment carries a Boolean
 * marking files to delete once zipping succeeds, and addFile keeps their combined size at or below
 * 4 MiB. The returned map is the constructor's map, changed in place.
 */
package com.dj.muxiang.report;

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
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBuilder {

    protected String reportDir;
    protected Map<String, String> params;
    private ReportField reportField;
    private String zipPath;
    //Add extraFiles
    private ArrayMap<File, Boolean> attachments;
    private String reportName;

    /**
     * Sum of the sizes of files accepted by addFile; a rejected file's size is taken back out.
     */
    private long totalSize;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the cap on totalSize.
     */
    private static final long MAX_SIZE_BYTES = 4 * 1024 * 1024; // no greater 4M
    /**
     * Extension of the zip file, which buildParams names <user>_<device>.iz.
     */
    private static final String FILE_SUFFIX = ".iz";


    //公共参数
    public static final String USER_ID = "user_id";
    public static final String DEVICE_ID = "device_id";
    public static final String APP_VERSION = "app_version";
    public static final String NETWORK = "network";
    public static final String CHANNEL_ID = "channel_id";
    public static final String APP_PLATFORM = "app_platform";
    public static final String SCENE = "scene";
    public static final String SCENE_REASON_CODE = "scene_reason_code";
    public static final String SCENE_REASON = "scene_reason";
    public static final String MODEL_NUMBER = "model_number";
    public static final String ANDROID_RELEASE = "android_release";
    public static final String BOOK_ID = "book_id";
    public static final String TIMESTAMP = "ts";
    public static final String ERROR_MSG = "error_msg";


    /**
     * If either argument is null, both fields stay null, so putParam and the param-filling steps
     * of buildParams do nothing.
     */
    public ReportBuilder(ReportField reportField, Map<String, String> params) {
        if (params == null || reportField == null) {
            return;
        }
        this.params = params;
        this.reportField = reportField;
    }

    public abstract void onPrepare();

    public abstract Severity getSeverity();

    /**
     * 添加文件压缩用
     */
    private static void addToZip(ZipOutputStream out, File file, String dir) throws Exception {
        // A file becomes one entry named dir plus its name, e.g. dir "logs/" and "a.txt" give
        // "logs/a.txt". A directory recurses with its own name added to the prefix, so empty
        // directories add no entry.
        if (!file.isDirectory()) {
            // 压缩文件
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            try {
                out.putNextEntry(new ZipEntry(dir + file.getName()));
                int len;
                // 读入文件内容，打包到zip文件
                while ((len = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
            } finally {
                fis.close();
            }
        } else { // 压缩目录
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                addToZip(out, files[i], dir + file.getName() + File.separator);
            }

        }
    }

    /**
     * Deletes only attachments flagged true, such as info.json, and keeps files added through
     * addAttachment.
     */
    private void deleteTempAttachments() {
        if (attachments != null && !attachments.isEmpty()) {
            for (Map.Entry<File, Boolean> entry : attachments.entrySet()) {
                if (entry.getValue()) {
                    entry.getKey().delete();
                }
            }
        }
    }

    /**
     * Adds scene_message to params before writing, so the returned map carries it too. The JSON
     * file is attached with the delete flag, so it is removed after a successful zip. JSON or IO
     * errors are logged and the file is not attached.
     */
    private void writeInfoJson(Map<String, String> params) {
        if (params == null) {
            return;
        }

        try {
            params.put("scene_message", reportField.getValue());

            String infoFile = reportDir + File.separator + "info.json";
            File info = new File(infoFile);

            if (!info.exists()) {
                info.createNewFile();
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            FILE.writeFile(json.toString().getBytes(), info.getAbsolutePath());
            addFile(info, true);
        } catch (JSONException e) {
            LOG.e("JSONException", e);
        } catch (IOException e) {
            LOG.e("IOException", e);
        }
    }

    /**
     * Runs before onPrepare, so a subclass can read or override these values. It overwrites
     * same-named keys the caller put in the constructor map, and BOOK_ID is always set empty here.
     */
    private void fillCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        // 公共上报参数
        params.put(USER_ID, Account.getInstance().getUserName());
        params.put(DEVICE_ID, DeviceIdUtil.getDeviceId(APP.getAppContext()));
        params.put(APP_VERSION, Device.APP_UPDATE_VERSION);
        params.put(NETWORK, "" + DeviceInfor.getNetAndApnType(APP.getAppContext()));
        params.put(CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(APP_PLATFORM, "501656");
        params.put(SCENE, reportField.getCode() + "");
        params.put(MODEL_NUMBER, DeviceInfor.mModelNumber + "");
        params.put(ANDROID_RELEASE, Build.VERSION.RELEASE + "");
        params.put(BOOK_ID, "");
        params.put(TIMESTAMP, System.currentTimeMillis() + "");
    }

    /**
     * 添加到附件
     */
    public void addAttachment(File file) {
        // Attached with the delete flag false, so the caller's file survives zipping; it is
        // subject to the same 4 MiB cap.
        addFile(file, false);
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * 上报压缩文件路径
     */
    public String getReportDir() {
        // Returns zipPath, the path of the zip file, which stays null until buildParams runs.
        return zipPath;
    }

    public String getReportName() {
        return reportName;
    }

    /**
     * 文件压缩
     */
    protected File zipAttachments() {
        // No zip is written when zipPath is unset or nothing was attached.
        if (zipPath == null || attachments == null || attachments.isEmpty()) {
            return null;
        }
        File zipFile = null;
        ZipOutputStream out = null;
        try {
            zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            // Missing files are skipped. A directory attachment is expanded with its name as the
            // prefix, while a plain file goes in at the zip root.
            for (File attachment : attachments.keySet()) {
                if (!attachment.exists()) {
                    continue;
                }

                if (attachment.isDirectory()) {
                    File[] files = attachment.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        addToZip(out, files[i], attachment.getName() + File.separator);
                    }
                } else {
                    addToZip(out, attachment, "");
                }
            }

            out.finish();
            // Temp attachments are deleted only after finish succeeds. On an exception the partial
            // zip is deleted and null is returned, and the temp attachments stay in place.
            deleteTempAttachments();
        } catch (Exception e) {
            LOG.e("compressFile::" + e);
            if (zipFile != null) {
                zipFile.delete();
                zipFile = null;
            }
        } finally {
            Util.close(out);
        }
        return zipFile;
    }

    /**
     * 上报信息获取
     */
    public final Map<String, String> buildParams() {
        // Order matters: common params come first so onPrepare can override them, info.json comes
        // after so it holds every param, and zipping comes last so info.json is inside the zip.
        // The zip name depends only on user and device, so each build overwrites the same file.
        // getReportDir returns this path even when zipping produced no file.
        reportDir = PATH.getWorkDir() + "report";
        FILE.createDir(reportDir);
        String userId = Account.getInstance().getUserName();
        String deviceId = DeviceIdUtil.getDeviceId(APP.getAppContext());
        zipPath = reportDir + File.separator + userId + "_" + deviceId + FILE_SUFFIX;


        fillCommonParams(params);
        onPrepare();
        writeInfoJson(params);
        zipAttachments();
        return params;
    }

    public void putParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }

    /**
     * 文件保存压缩
     */
    public void addFile(File file, boolean special) {
        // Null or missing files are ignored; special true marks the file for deletion after
        // zipping.
        if (file == null || !file.exists()) {
            return;
        }

        if (attachments == null) {
            attachments = new ArrayMap<>();
        }


        // Worked case: with 3 MiB already accepted, a 2 MiB file makes 5 MiB, above the cap, so it
        // is logged and not added, and totalSize goes back to 3 MiB. A file that fills the space
        // exactly is accepted, because the test is strictly greater.
        long tmp = totalSize + FILE.getFileSize(file);
        totalSize = tmp;
        if (tmp > MAX_SIZE_BYTES) {
            totalSize = tmp - file.length();
            LOG.d("文件过大...");
        } else {
            attachments.put(file, special);
        }
    }
}
