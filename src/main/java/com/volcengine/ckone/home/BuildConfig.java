package com.volcengine.ckone.home;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
   public static final String LIBRARY_PACKAGE_NAME = "com.volcengine.ckone.home";
   public static final boolean DEBUG = false;
   public static final String BUILD_TYPE = "release";
   public static final String PRODUCT_TYPE = "Standard";
   // Field from default config.
   public static final String volcAccessKey = "";

   // Field from default config.
   public static final String volcSecretKey = "";

   // Field from default config.
   public static final String subtitleAppId = "";

   // Field from default config.
   public static final String subtitleToken = "";

   // Field from default config.
   public static final String subtitleAppIdOverSea = "";

   // Field from default config.
   public static final String subtitleTokenOverSea = "";

}
