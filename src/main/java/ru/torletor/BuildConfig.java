package ru.torletor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.torletor.lentochka";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 996;
  public static final String VERSION_NAME = "4.33.0";
  public static final String AMPLITUDE_API_KEY = "YOUR_AMPLITUDE_API_KEY";
  public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
  public static final String YANDEX_MAPKIT_API_KEY = "YOUR_YANDEX_MAPKIT_API_KEY";
}
