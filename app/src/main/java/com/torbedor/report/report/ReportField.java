package com.torbedor.report.report;

/** The scene a report comes from: its code (info.json "scene") and its description. */
public enum ReportField {
    OPEN_BOOK(1, "open book failed");

    private final int code;
    private final String value;

    ReportField(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
