package com.teldelor.exceed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teldelor.exceed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exceed";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "1.7.8";
  public static final int AUTH_METHOD = 0;
  public static final String SUB_DOMAIN = "";
  public static final int AUTH_METHOD_DEFAULT = 0;
  public static final String VERSION_LABEL = "";
  public static final int AUTH_METHOD_GOOGLE = 1;
  public static final String GOOGLE_APP_CLIENT_ID = null;
  public static final String DOMAIN = "portal.example";
}
