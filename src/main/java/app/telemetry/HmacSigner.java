/*
 * Computes an HMAC-SHA256 over the message with a fixed built-in key and returns the digest as
 * trimmed Base64 text.
 */
package app.telemetry;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {
   private static final String HMAC_SHA256 = "HmacSHA256";
   private static final String KEY = "YOUR_HMAC_KEY";

   public static String sign(String message) {
      try {
         Mac mac = Mac.getInstance(HMAC_SHA256);
         byte[] keyBytes = KEY.getBytes();
         mac.init(new SecretKeySpec(keyBytes, HMAC_SHA256));
         // Base64 flag 0 is DEFAULT, which ends the output with a line break; trim removes it.
         return new String(Base64.encode(mac.doFinal(message.getBytes()), 0)).trim();
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
         // An empty string is returned instead of an exception.
         return "";
      }
   }
}
