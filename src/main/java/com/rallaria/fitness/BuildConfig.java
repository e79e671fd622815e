package com.rallaria.fitness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.onfirefit.fitness.coach";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FitnessB";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
