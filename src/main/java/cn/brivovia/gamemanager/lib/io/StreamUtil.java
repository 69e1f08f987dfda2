package cn.brivovia.gamemanager.lib.io;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Closes the stream, ignoring null and close errors. */
    public static void closeQuietly(Closeable stream) {
        JsonUtils.closeQuietly(stream);
    }
}
