/*
 * Decompresses a whole gzip byte array in memory and returns the inflated bytes, closing the
 * stream on both success and failure.
 */
package app.location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import kotlin.io.CloseableKt;
import kotlin.io.ByteStreamsKt;

public abstract class GzipUtils {

    public static final byte[] gunzip(final byte[] bytes) throws IOException {
        final GZIPInputStream stream = new GZIPInputStream(new ByteArrayInputStream(bytes));

        byte[] result;
        try {
            result = ByteStreamsKt.readBytes(stream);
        } catch (final Throwable e) {
            try {
                throw e;
            } finally {
                // closeFinally closes the stream and attaches any close error to e as suppressed,
                // so e is the exception rethrown.
                CloseableKt.closeFinally(stream, e);
            }
        }

        CloseableKt.closeFinally(stream, null);

        return result;
    }
}
