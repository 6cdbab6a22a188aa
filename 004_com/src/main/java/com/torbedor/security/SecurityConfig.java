/*
 * Fixed build metadata and two four-byte data tables, all static constants.
 */
package com.torbedor.security;

public final class SecurityConfig {

    /**
     * Compile-time constants are inlined into readers, so changing them needs recompiling callers.
     */
    public static final boolean DEBUG = false;

    public final static String VERSION_NAME = "1.0";
    public final static String PRODUCT_NAME = "MuXiang";
    public final static String BUILD_TYPE = "release";
    public final static String PACKAGE_NAME = "com.torbedor.security";
    public final static int VERSION_CODE = 1;

    public static final byte[] DATA_TABLE_A = {
       0x00, 0x00, 0x00, 0x00
    };

    public static final byte[] DATA_TABLE_B = {
       0x00, 0x00, 0x00, 0x00
    };
}
