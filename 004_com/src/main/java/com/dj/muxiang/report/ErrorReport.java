/*
 * ReportBuilder with ERROR severity whose onPrepare adds nothing, so its report holds only the
 * common params, the caller's params and info.json.
 */
package com.dj.muxiang.report;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class ErrorReport extends ReportBuilder {


    public ErrorReport(ReportField reportField, Map<String, String> params) {

        super(reportField, params);
    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }

    @Override
    public void onPrepare() {
    }

}
