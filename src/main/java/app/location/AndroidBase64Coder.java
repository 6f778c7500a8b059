package app.location;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Android implementation for {@link Base64Coder} that delegates to {@link Base64}.
 */
public final class AndroidBase64Coder implements Base64Coder {
  /**
   * Shared instance; the constructor is private.
   */
  public static final AndroidBase64Coder instance = new AndroidBase64Coder();

  @Override
  public byte[] decode(
      String data, int flags) {
    return Base64.decode(data, flags);
  }

  @Override
  public String encodeString(
      String data, int flags) {
    // The same charset is used for every encodeString call, so the text bytes are stable across
    // callers.
    Charset charset = kotlin.text.Charsets.UTF_8;
    // The flags go straight to the platform, so callers choose padding, wrapping and URL-safe
    // output.
    return Base64.encodeToString(data.getBytes(charset), flags);
  }

  @Override
  public String encode(
      byte[] data, int flags) {
    return Base64.encodeToString(data, flags);
  }

  private AndroidBase64Coder() {}
}
