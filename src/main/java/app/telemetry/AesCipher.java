/*
 * Implements CipherService with AES, using a key decoded from an embedded Base64 string on every
 * call, so instances hold no state. The String overload encrypts UTF-8 text and returns Base64
 * text. The byte-array overload takes Base64 bytes, decodes them and decrypts, so it undoes the
 * String overload's output.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class AesCipher implements CipherService {
    @SuppressLint("GetInstance")
    @Override
    public final String transform(String str) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is decoded again on each call. Both overloads must decode the same string, or
        // data encrypted by one will not decrypt with the other.
        byte[] decodedKey = Base64.decode(
                "AES_KEY_BASE64_PLACEHOLDER",
                Base64.DEFAULT
        );
        SecretKeySpec key = new SecretKeySpec(decodedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypedData = cipher.doFinal(str.getBytes(Charsets.UTF_8));
        return Base64.encodeToString(encrypedData, Base64.DEFAULT);
    }

    @Override
    public final byte[] transform(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decodedKey = Base64.decode(
                "AES_KEY_BASE64_PLACEHOLDER",
                Base64.DEFAULT
        );
        SecretKeySpec key = new SecretKeySpec(decodedKey, "AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, key);
        // The input must be Base64 text as bytes, such as the String overload's result. doFinal
        // may throw BadPaddingException or IllegalBlockSizeException if the bytes were not made
        // with this key.
        byte[] decodeData = Base64.decode(data, Base64.DEFAULT);
        byte[] decryptedData = c.doFinal(decodeData);
        return decryptedData;
    }
}
