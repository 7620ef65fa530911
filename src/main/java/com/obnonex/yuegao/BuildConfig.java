package com.obnonex.yuegao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnonex.yuegao";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "35323341393641";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final int VERSION_CODE = 1102;
  public static final String VERSION_NAME = "1.1.2";
}
