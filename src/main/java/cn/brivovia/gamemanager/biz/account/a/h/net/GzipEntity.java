/*
 * Wraps an HTTP entity so that reading its content decompresses gzip data on the fly. Content
 * length is reported as unknown.
 */
package cn.brivovia.gamemanager.biz.account.a.h.net;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipEntity extends HttpEntityWrapper {
    public GzipEntity(HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    @Override
    public InputStream getContent() {
        try {
            // Creating the GZIPInputStream reads the gzip header at once, so a bad header fails
            // here, not on a later read.
            return new GZIPInputStream(this.wrappedEntity.getContent());
        } catch (Throwable missingError) {
            throw sneakyThrow(missingError);
        }
    }

    public long getContentLength() {
        // Returns -1, which HttpEntity treats as unknown, because the decompressed size is not
        // known in advance.
        return -1;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
