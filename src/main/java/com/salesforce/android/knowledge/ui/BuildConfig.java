package com.salesforce.android.knowledge.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.salesforce.android.knowledge.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.3.3";
  public static final String GIT_SHA = "47ec11d9";
  public static final String BUILD_DATE = "7 October 2019";
}
