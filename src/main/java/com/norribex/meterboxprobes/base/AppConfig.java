package com.norribex.meterboxprobes.base;

/**
 * Debug switches: test sends raw meter data out as broadcasts, test2 opens the pages that are
 * still in development. Both off in the app.
 */
public class AppConfig {
    public static boolean test = false;
    public static boolean test2 = false;
}
