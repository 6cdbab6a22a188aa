package com.dj.qinxian.util;

/** Version names of the app's update packages. */
public final class UpdateVersionUtil {
    private UpdateVersionUtil() {
    }

    /** The version without blanks or a leading "v" ("v7.8.0 " gives "7.8.0"); "" for none. */
    public static String normalizeVersion(String version) {
        if (version == null) {
            return "";
        }
        String v = version.trim();
        return v.startsWith("v") || v.startsWith("V") ? v.substring(1) : v;
    }
}
