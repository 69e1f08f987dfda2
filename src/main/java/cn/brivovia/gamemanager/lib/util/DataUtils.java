package cn.brivovia.gamemanager.lib.util;

import java.io.File;

/**
 * Helpers for data-package files.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /** Reads a file given by path or "file://" URL; null if it can't be read. */
    public static String readFileContent(String pathOrUrl, String encoding) {
        String path = pathOrUrl.startsWith("file://") ? pathOrUrl.substring("file://".length()) : pathOrUrl;
        return FileUtil.readFile(path, encoding);
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static String formatSize(long size) {
        return JsonUtils.formatFileSize(size);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.delete(new File(path));
    }

    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }
}
