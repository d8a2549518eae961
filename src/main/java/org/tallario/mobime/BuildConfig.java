package org.tallario.mobime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mobime.conectME";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "conectME";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String BASE_URL = "https://osb.backend.example/";
  public static final String PUBLIC_AUTHENTICATION_TOKEN_pre = "PUBLIC_TOKEN_PRE_PLACEHOLDER";
  public static final String PUBLIC_AUTHENTICATION_TOKEN_production = "PUBLIC_TOKEN_PRODUCTION_PLACEHOLDER";
  public static final String PUBLIC_AUTHENTICATION_TOKEN_qc = "";
}
