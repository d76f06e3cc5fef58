package com.valtanor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtanor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "foreChat";
  public static final int VERSION_CODE = 387;
  public static final String VERSION_NAME = "MDSV3.08.20.B14.03";
  // Fields from product flavor: foreChat
  public static final boolean isForEchat = true;
}
