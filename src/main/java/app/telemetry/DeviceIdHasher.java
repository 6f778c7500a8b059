package app.telemetry;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Static helpers that turn identifier parts into a fixed-length hash string.
 */
public final class DeviceIdHasher {
    /**
     * SHA-256 hashes the given string and returns a hex representation of
     * the hashed byte-array. A formatter writes out the hex string in uppercase.
     * @param data  The data to be hashed
     * @param salt  The salt to be appended
     * @param extra An extra field.
     * @return Hex-formatted String of the hash.
     */
    public static String sha256Hex(String data, String salt, String extra) {
        // The order is data, then extra, then salt; changing it changes every hash. A null
        // argument is joined as the text "null".
        String combinedString = data + extra + salt;
        try {
            MessageDigest encryptor = MessageDigest.getInstance("SHA-256");
            byte[] hashedString = encryptor.digest(combinedString.getBytes(
                    Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(2 * hashedString.length);
            for (byte b : hashedString) {
                // Each byte becomes two uppercase hex digits, so a SHA-256 digest gives 64
                // characters.
                sb.append(String.format("%02X", b));
            }
            String hexString = sb.toString();
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TUEncryption",
                    "hash (" + hexString.length() + "): " + hexString, null);
            return hexString;
        } catch (Exception e) {
            ErrorLogger.logError(e, StringBuilders.of("Error creating device ID:"), LogLevel.ERROR.low,
                    "TUEncryption", e);
            // On any failure the sentinel "-32768" is returned instead of a hash, so the result is
            // not always 64 hex characters.
            return "-32768";
        }
    }
}
