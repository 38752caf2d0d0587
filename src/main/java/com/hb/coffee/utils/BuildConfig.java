package com.hb.coffee.utils;

/**
 * Debug switch for the app's own logging; SplashActivity sets it at start-up.
 */
public class BuildConfig {

    public static boolean DEBUG = false;
}
