package com.jalraro.holocircularprogressbar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String PACKAGE_NAME = "com.jalraro.holocircularprogressbar";
  public static final String APPLICATION_ID = "com.jalraro.holocircularprogressbar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "";
}
