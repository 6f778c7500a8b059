/*
 * Encodes and decodes Base64 through Android's Base64 with NO_WRAP, so encoded text carries no
 * line breaks.
 */
package app.telemetry;

import android.util.Base64;


public final class Base64Codec implements ConfigSource {

    @Override
    public final byte[] decode(final String encodedText) {
        return Base64.decode(encodedText, Base64.NO_WRAP);
    }

    @Override
    public final String encode(final byte[] rawData) {
        return Base64.encodeToString(rawData, Base64.NO_WRAP);
    }
}
