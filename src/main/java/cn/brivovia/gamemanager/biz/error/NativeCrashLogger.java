package cn.brivovia.gamemanager.biz.error;

/**
 * Holds the directory that native crash logs are written to; the native side of the app
 * reads it from here.
 */
public final class NativeCrashLogger {

    private static String errorDir;

    private NativeCrashLogger() {
    }

    public static synchronized void setErrorDir(String dir) {
        errorDir = dir;
    }
}
