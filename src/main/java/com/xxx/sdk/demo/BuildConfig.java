package com.xxx.sdk.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.xxx.sdk.demo";
  public static final String BUILD_TYPE = "debug";
}
