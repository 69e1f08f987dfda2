/*
 * Wraps a stream so that at most a fixed number of bytes can be read from it, counting down as
 * reads succeed. ArchiveReader uses it to hand out one entry's data.
 */
package cn.brivovia.gamemanager.lib.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a fixed number of bytes from the underlying stream.
 */
public class LimitedInputStream extends InputStream {

    private InputStream source;
    private int remaining;

    public LimitedInputStream(InputStream source, int length) {
        this.source = source;
        remaining = length;
    }

    @Override
    public int read() throws IOException {
        int result;
        // remaining drops by one per call here, even if the source has already ended.
        if (remaining > 0) {
            result = source.read();
            remaining--;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (remaining == 0) { return -1; }
        // Caps the request at what is left, so with 10 bytes remaining a 4096-byte read asks the
        // source for only 10.
        int result = source.read(buffer, byteOffset, Math.min(remaining, byteCount));
        if (result > 0) { remaining -= result; }
        return result;
    }

    @Override
    public long skip(long byteCount) {
        // Skips nothing and reports 0, so callers can only advance by reading.
        return 0;
    }

    @Override
    public int available() {
        // Reports the bytes left in the limit, not what the source can deliver without blocking.
        return remaining;
    }
}
