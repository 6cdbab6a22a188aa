/*
 * Holds compile-time build constants: a debug flag, package name, version name and code, channel,
 * build type, and two static byte-array fields, with no logic.
 */
package com.torbedor.security;

public final class SecurityConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.torbedor.security";
  public static final String VERSION_NAME = "1.0";
  public static final String CHANNEL = "ChaMei";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;

  public static final byte[] PAYLOAD_PRIMARY = new byte[0];

  public static final byte[] PAYLOAD_SECONDARY = new byte[0];
}
