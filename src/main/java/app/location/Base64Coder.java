package app.location;

/**
 * Base64 encoding and decoding.
 */
public interface Base64Coder {
  String encode(byte[] data, int flags);
  byte[] decode(String data, int flags);
  String encodeString(String data, int flags);

  /**
   * Helpers for calls that leave out optional arguments: bit 2 of mask marks flags as missing.
   */
  abstract class Base64CoderDefaults {
    public static String encodeDefaults(Base64Coder coder, byte[] data, int flags, int mask, Object marker) {
      // A non-null marker is rejected outright.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
      }
      // Example: mask 2 makes any flags value 2; mask 0 keeps the caller's flags.
      if ((mask & 2) != 0) {
        flags = 2;
      }

      return coder.encode(data, flags);
    }

    public static byte[] decodeDefaults(Base64Coder coder, String data, int flags, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeBase64");
      }
      // Same rule as encodeDefaults: mask bit 2 replaces flags with 2.
      if ((mask & 2) != 0) {
        flags = 2;
      }

      return coder.decode(data, flags);
    }

    public static String encodeStringDefaults(Base64Coder coder, String data, int flags, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
      }
      // Same rule as encodeDefaults: mask bit 2 replaces flags with 2.
      if ((mask & 2) != 0) {
        flags = 2;
      }

      return coder.encodeString(data, flags);
    }
  }
}
