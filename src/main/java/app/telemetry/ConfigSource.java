package app.telemetry;

/**
 * Turns bytes into text and back; Base64Codec is the one the SDK uses.
 */
public interface ConfigSource {
    byte[] decode(String encodedText);

    String encode(byte[] rawData);
}
