package com.torbedor.report;

/** How bad a reported problem is. */
public enum Severity {
    ERROR
}
