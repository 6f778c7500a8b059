package app.telemetry;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;

/**
 * Decrypts strings with AES-CBC, using a key that is kept masked in config.
 */
public final class AesStringCipher {
    public final ConfigSource keySource;
    public final ConfigWrapper obfuscationStore;

    public AesStringCipher(ConfigSource configSource, ConfigWrapper configWrapper) {
        this.keySource = configSource;
        this.obfuscationStore = configWrapper;
        Charset.forName("UTF-8");
    }

    public final String decryptString(String encoded) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        ConfigSource configSource = this.keySource;
        byte[] obfuscated = this.obfuscationStore.config.decode("j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==");
        // the stored value interleaves key bytes with mask bytes
        int length = obfuscated.length / 2;
        byte[] keyBytes = new byte[length];
        byte[] maskBytes = new byte[length];
        int index = 0;
        for (int i = 0; i < length; i++) {
            int pairIndex = i * 2;
            keyBytes[i] = obfuscated[pairIndex];
            maskBytes[i] = obfuscated[pairIndex + 1];
        }
        byte[] bytes;
        if (length == 0 || length == 0) {
            bytes = new byte[0];
        } else {
            byte[] unmasked = new byte[length];
            Iterator<Integer> it = ArraysKt.getIndices(keyBytes).iterator();
            while (it.hasNext()) {
                ((IntIterator) it).nextInt();
                int next = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                // The mask index is always below length, so index % length has no effect here.
                unmasked[index] = (byte) (keyBytes[index] ^ maskBytes[index % length]);
                index = next;
            }
            bytes = unmasked;
        }
        Charset charset = Charsets.UTF_8;
        // The unmasked bytes are decoded once more to get the raw AES key. The input is decoded to
        // get the IV followed by the ciphertext.
        byte[] decrypted = decryptBytes(configSource.decode(new String(bytes, charset)), this.keySource.decode(encoded));
        return new String(decrypted, charset);
    }

    /**
     * The first 16 bytes of the input are the IV. Input shorter than 16 bytes makes copyOfRange
     * throw.
     */
    public final byte[] decryptBytes(byte[] key, byte[] encrypted) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] iv = ArraysKt.copyOfRange(encrypted, 0, 16);
        byte[] cipherText = ArraysKt.copyOfRange(encrypted, 16, encrypted.length);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Mode 2 is Cipher.DECRYPT_MODE.
        instance.init(2, secretKeySpec, ivParameterSpec);
        return instance.doFinal(cipherText);
    }

    /**
     * The output begins with an encrypted random block, so the first 16 plaintext bytes after
     * decryption are noise.
     */
    public final byte[] encryptBytes(byte[] key, byte[] plain) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] prefix = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(prefix);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. The provider picks its own IV, and that IV is not
        // returned with the output.
        instance.init(1, secretKeySpec, secureRandom);
        // a random first block lets the decryptor use it as the IV
        byte[] padded = new byte[plain.length + 16];
        System.arraycopy(prefix, 0, padded, 0, 16);
        System.arraycopy(plain, 0, padded, 16, plain.length);
        return instance.doFinal(padded);
    }
}
