package com.hpplay;

/**
 * Process-wide SDK environment flags.
 */
public class ServerEnv {
    private static volatile boolean debug;
    private static volatile boolean testEnv;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** The SDK's test servers; nothing turns this on in a release build. */
    public static boolean isTestEnv() {
        return testEnv;
    }
}
