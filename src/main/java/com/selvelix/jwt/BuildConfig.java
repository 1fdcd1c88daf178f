package com.selvelix.jwt;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
