/*
 * Build-time constants: debug off, release build type and the application id.
 */
package com.dj.muxiang.beizi;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ad.beizi";
  public static final String BUILD_TYPE = "release";
}
