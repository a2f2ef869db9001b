package co.fenlafen.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ro.fcviitorul.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "viitorul";
  public static final int VERSION_CODE = 1132;
  public static final String VERSION_NAME = "1.5.0";
  public static final boolean DEBUG = false;
}
