package com.torbedor.report;

import com.dj.qinxian.report.ErrorReport;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends error reports: off the main thread, each is zipped (info.json with the common values and
 * the caller's, and its files) into an .iz file, which is uploaded to the backend and then
 * deleted.
 */
public final class ReportManager {
    public static final String URL_REPORT_UPLOAD = URL.URL_BASE_PHP + "/zyapi/client/report/upload";

    private ReportManager() {
    }

    public static void report(final ReportField field, Map<String, String> params) {
        final Map<String, String> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        DjThreadPool.execute4(new Runnable() {
            @Override
            public void run() {
                ErrorReport report = new ErrorReport(field, values);
                report.buildParams();
                if (report.getZipPath() != null && new File(report.getZipPath()).exists()) {
                    MultipartUploader uploader = new MultipartUploader();
                    uploader.initUpload(report.getZipPath(), URL_REPORT_UPLOAD, "file", true);
                    uploader.upload();
                }
            }
        });
    }
}
