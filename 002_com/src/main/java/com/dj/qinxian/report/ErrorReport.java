/*
 * Gives a report ERROR severity. Its send step does nothing, so buildParams still fills params,
 * writes info.json and zips the attached files.
 */
package com.dj.qinxian.report;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.util.Map;

/**
 * error上报
 *
 */
public class ErrorReport extends Report {

    public ErrorReport(ReportField reportField, Map<String, String> params) {
        super(reportField, params);
    }

    @Override
    public void send() {

    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }
}
