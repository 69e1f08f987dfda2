package cn.brivovia.gamemanager.lib.util;

/**
 * Text helpers for building SQL and keys.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String escapeSql(String value) {
        return JsonUtils.escapeSql(value);
    }

    /** Hex MD5 of the text. */
    public static String hash(String text) {
        return JsonUtils.md5(text);
    }

    public static StringBuilder obtainStringBuilder() {
        return JsonUtils.obtainStringBuilder();
    }
}
