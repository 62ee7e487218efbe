package com.rallavia.megenthi;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
