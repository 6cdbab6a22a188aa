/*
 * Builds an open-book error report, unzips its archive to read info.json and checks the message
 * and scene fields. It then sends the same report through ReportManager and polls until the zip at
 * that path has been removed.
 */
package com.torbedor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dj.qinxian.report.ErrorReport;
import com.torbedor.report.report.ReportField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    /** A failed open is zipped with its info.json, uploaded to the backend and then deleted. */
    @Test
    public void openBookErrorIsZippedAndSent() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("error_msg", "bad file");
        ErrorReport report = new ErrorReport(ReportField.OPEN_BOOK, params);
        // buildParams writes the zip whose path is read next; the entry loop keeps the last
        // info.json it finds, and info stays null if there is none.
        report.buildParams();
        JSONObject info = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(report.getZipPath()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().equals("info.json")) {
                    info = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        assertEquals("bad file", info.getString("error_msg"));
        assertEquals("1", info.getString("scene"));

        ReportManager.report(ReportField.OPEN_BOOK, params);
        // The report sent through ReportManager is expected at the same zip path as the one built
        // above.
        File zip = new File(report.getZipPath());
        // Removal is waited for rather than expected at once: up to 500 checks 10 ms apart, about
        // five seconds, before the assertion.
        for (int i = 0; i < 500 && zip.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(zip.exists());
    }
}
