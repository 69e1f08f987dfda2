package cn.brivovia.gamemanager.lib.io;

import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Closes the stream, ignoring null and close errors. */
    public static void closeStream(Closeable stream) {
        JsonUtils.closeQuietly(stream);
    }
}
