package app.location;

/**
 * Decoder of the encoded strings in CredentialCrypto. Those strings stay hidden: it decodes
 * nothing, so the credentials come from the settings ApiConfig reads instead.
 */
public abstract class StringDecoder {
    public static final String decode(String encoded) {
        throw new UnsupportedOperationException("encoded strings are not decoded");
    }
}
