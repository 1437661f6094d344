package au.net.welvedor.autolightplusapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "au.net.welvedor.autolightplusapp";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String VERSION_NAME = "1.8";
  public static final int VERSION_CODE = 5;
}
