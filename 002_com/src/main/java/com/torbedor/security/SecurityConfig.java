/*
 * Holds public static constants for the app's package, name, version, build type and debug flag,
 * plus two byte arrays; it has no methods, so callers read the fields directly.
 */
package com.torbedor.security;

/**
 * 安全模块配置类
 */
public final class SecurityConfig {

    // 应用信息
    public static final String PACKAGE_NAME = "com.torbedor.security";
    public static final String APP_NAME = "QinXian";
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_ENABLED = false;

    public static final byte[] ENCRYPTED_DATA_1 = {0};
    public static final byte[] ENCRYPTED_DATA_2 = {0};
}
