/*
 * Static helpers over the Java crypto APIs that rebuild keys from encoded bytes, generate secret
 * keys, and run a Cipher, an HMAC-SHA256 or an MD5 digest. Every helper except generatePrivateKey
 * catches any Throwable and rethrows it unchanged through sneakyThrow, so checked exceptions
 * escape without a throws clause. encrypt and decrypt both go through crypt, which builds a fresh
 * Cipher on each call, so no cipher state is shared between calls.
 */
package app.location;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public abstract class CryptoUtils {
    /**
     * Parses PKCS#8 bytes. Unlike the other helpers, it declares its checked exceptions instead of
     * rethrowing them through sneakyThrow.
     */
    public static final PrivateKey generatePrivateKey(String algorithm, byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * Parses X.509 SubjectPublicKeyInfo bytes. An unknown algorithm or malformed bytes surface as
     * the original checked exception, undeclared.
     */
    public static final PublicKey generatePublicKey(String algorithm, byte[] encoded) {
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A new SecureRandom seeds the generator on each call. A keySize the algorithm does not accept
     * makes init throw, and that exception is rethrown as is.
     */
    public static final SecretKey generateSecretKey(String algorithm, int keySize) {
        try {
            KeyGenerator instance = KeyGenerator.getInstance(algorithm);
            instance.init(keySize, new SecureRandom());
            return instance.generateKey();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The given array is wrapped without copying, and getEncoded returns that same array to every
     * caller, so later writes to encoded change the key.
     */
    public static final SecretKey secretKeyOf(final byte[] encoded, final String algorithm, final String format) {
        return new SecretKey() {
            @Override
            public byte[] getEncoded() {
                return encoded;
            }

            @Override
            public String getAlgorithm() {
                return algorithm;
            }

            @Override
            public String getFormat() {
                return format;
            }
        };
    }

    /**
     * mode is a Cipher mode constant. The Cipher is initialised with the key only, and doFinal
     * processes all of input in one pass.
     */
    public static final byte[] crypt(int mode, Key key, byte[] input, String transformation) {
        try {
            Cipher instance = Cipher.getInstance(transformation);
            instance.init(mode, key);
            return instance.doFinal(input);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final byte[] decrypt(Key key, byte[] input, String transformation) {
        // 2 is Cipher.DECRYPT_MODE.
        return crypt(2, key, input, transformation);
    }

    /**
     * The key is not checked here. If Mac.init rejects the key, that exception is rethrown
     * unchanged.
     */
    public static final byte[] hmacSha256(SecretKey secretKey, byte[] input) {
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(secretKey);
            return instance.doFinal(input);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the 16-byte MD5 digest of the whole input.
     */
    public static final byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final byte[] encrypt(Key key, byte[] input, String transformation) {
        // 1 is Cipher.ENCRYPT_MODE.
        return crypt(1, key, input, transformation);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown as is and the
        // RuntimeException return is never produced. Callers write throw sneakyThrow(e) only to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
