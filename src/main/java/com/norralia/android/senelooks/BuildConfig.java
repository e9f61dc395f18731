package com.norralia.android.senelooks;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norralia.android.senelooks";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "2.1.33";
  public static final String ANALYTICS_ENDPOINT = System.getProperty("senelooks.ANALYTICS_ENDPOINT", "https://notify.shopvendor.example/");
  public static final String DISTRIBUTOR_URL = System.getProperty("senelooks.DISTRIBUTOR_URL", "https://api.shopvendor.example/");
  public static final String KT_URL = "https://shop.shopvendor.example/";
  public static final String MOBILE_ENDPOINT = System.getProperty("senelooks.MOBILE_ENDPOINT", "https://notify.shopvendor.example/");
  public static final String PRODUCT_URL = System.getProperty("senelooks.PRODUCT_URL", "https://orders.shopvendor.example/");
  public static final String SIGN_UP_URL = "https://www.shopvendor.example/distributorsignup/sponsor/";
  public static final String SIGN_UP_URL_NEW = "https://web.shopvendor.example/en_us/nds/find?l=";
}
