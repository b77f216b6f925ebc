package com.calnetix.gcamtour;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calnetix.gateway_pga_junior";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gcat_gateway_pga_junior";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1  ";
  public static final boolean IS_AUSTRALIA = false;
}
