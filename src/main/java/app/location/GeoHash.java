/*
 * Encodes a latitude/longitude pair into a base-32 geohash string by repeatedly halving coordinate
 * ranges. encode builds five bits per character, alternating between longitude and latitude, and
 * maps each 5-bit value through base32Char. encodeSafe wraps encode and returns null instead of
 * throwing.
 */
package app.location;

public final class GeoHash {
    public static final GeoHash INSTANCE = new GeoHash();
    /**
     * Geohash alphabet: the digits and lowercase letters except a, i, l and o. A character's index
     * equals its 5-bit value.
     */
    private static final String base32Chars = "0123456789bcdefghjkmnpqrstuvwxyz";

    private GeoHash() {
    }

    public final boolean isValidCoordinate(double lat, double lng) {
        return -90.0d <= lat && lat <= 90.0d && -180.0d <= lng && lng <= 180.0d;
    }

    public final char base32Char(int i) {
        boolean inRange = false;
        if (i >= 0 && i < 32) {
            inRange = true;
        }
        if (inRange) {
            return base32Chars.charAt(i);
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Coordinates outside the valid range throw IllegalArgumentException. A precision of zero
     * gives an empty string, and a negative precision makes the array allocation throw
     * NegativeArraySizeException.
     */
    public final String encode(double lat, double lng, int precision) {
        if (isValidCoordinate(lat, lng)) {
            double low = -180.0d;
            double high = 180.0d;
            double minLat = -90.0d;
            double maxLat = 90.0d;
            char[] chars = new char[precision];
            for (int i = 0; i < precision; i++) {
                int d = 0;
                for (int k = 0; k < 5; k++) {
                    // Bits alternate between longitude (even) and latitude (odd)
                    boolean isLongitude = (((i * 5) + k) % 2) == 0;
                    double currentValue = isLongitude ? lng : lat;
                    double lower = isLongitude ? low : minLat;
                    double upper = isLongitude ? high : maxLat;
                    // Example: lng 10 in [-180,180] is compared with 0, sets bit 1 and narrows the
                    // range to [0,180]. A value exactly on the midpoint takes the lower half.
                    double posn = (lower + upper) / 2.0;
                    if (currentValue > posn) {
                        d = (d << 1) + 1;
                        lower = posn;
                    } else {
                        d <<= 1;
                        upper = posn;
                    }
                    if (isLongitude) {
                        low = lower;
                        high = upper;
                    } else {
                        minLat = lower;
                        maxLat = upper;
                    }
                }
                // After five shifts d is always in 0..31, so base32Char never rejects it here.
                chars[i] = base32Char(d);
            }
            return new String(chars);
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Any Throwable from encode, including one from a negative precision, becomes null.
     */
    public final String encodeSafe(double lat, double lng, int precision) {
        String hash = null;
        try {
            hash = encode(lat, lng, precision);
        } catch (Throwable t) {
            // invalid input yields null
        }
        return hash;
    }
}
