package cn.brivovia.gamemanager.lib.util;

import java.io.File;

/**
 * File removal.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file, or the directory and all it holds. */
    public static boolean delete(File file) {
        JsonUtils.delete(file, true);
        return !file.exists();
    }
}
