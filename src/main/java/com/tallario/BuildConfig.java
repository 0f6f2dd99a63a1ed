package com.tallario;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.tallario";
  public static final String buildType = "release";
  public static final String flavor = "f2";
  public static final int versionCode = 289;
  public static final String versionName = "4.2.0";
}
