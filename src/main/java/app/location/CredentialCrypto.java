package app.location;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Functions for decrypting encrypted credentials using RSA and AES.
 */
public abstract class CredentialCrypto {
    public static final String decryptPayload(String
              publicKey,
              String wrappedAesKey,
              Base64Coder base64Coder,
              String encryptedAesPayload)   throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The payload is decoded first but used only after the key is unwrapped.
        byte[] decoded = Base64Coder.Base64CoderDefaults.decodeDefaults(base64Coder, encryptedAesPayload, 0, 2, null);
        // The wrapped key is decrypted with RSA and the given key, and the bytes that come out
        // become a raw AES key.
        Key secretKey = CryptoUtils.secretKeyOf(
                CryptoUtils.decrypt(
                        CryptoUtils.generatePublicKey("RSA", Base64Coder.Base64CoderDefaults.decodeDefaults(base64Coder, publicKey, 0, 2, null)),
                        Base64Coder.Base64CoderDefaults.decodeDefaults(base64Coder, wrappedAesKey, 0, 2, null),
                        "RSA/NONE/PKCS1Padding"),
                "AES", "RAW");
        // Decrypts with the key's algorithm name, "AES", so the cipher's own default mode and
        // padding apply.
        return kotlin.text.StringsKt.decodeToString(CryptoUtils.decrypt(secretKey, decoded, secretKey.getAlgorithm()));
    }

    public static String decryptPayloadDefaults(
            String publicKey,
            String wrappedAesKey,
            Base64Coder base64Coder,
            String encryptedAesPayload,
            int mask,
            Object marker) throws NoSuchAlgorithmException, InvalidKeySpecException {
        Base64Coder coder = base64Coder;
        // Bit 4 of mask replaces the passed coder with the Android coder, so the base64Coder
        // argument may be null then.
        if ((mask & 4) != 0) {
            coder = AndroidBase64Coder.instance;
        }

        // The marker is not checked here.
        return decryptPayload(publicKey, wrappedAesKey, coder, encryptedAesPayload);
    }

    public static final StringTriple credentialsFromJson(
            JsonObject json) {
        // Each field must be present and a JSON primitive, or parsing throws.
        String apiKey = json.get("apiKey").getAsString();
        String certificate = json.get("certificate").getAsString();
        String fqdn = json.get("fqdn").getAsString();
        // The order is apiKey, fqdn, certificate, which is not the order of the reads above it.
        return new StringTriple(apiKey, fqdn, certificate);
    }

    public static final StringTriple decryptCredentials(String source) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Passes a null coder with mask 4 so the Android coder is used; any decryption or JSON
        // failure propagates to the caller.
        StringTriple stringTriple = parseCredentials(decryptPayloadDefaults(StringDecoder.decode("UtVSjWNGOVtUNF9T4g/qmmxWT2lhR1G/ZvBmsmXkO2pZMNR4ZUf+s7YZYg120rButQVV0K5yatCoCrxuFelsgdCZnjEgu12GNdAFXB+EPUc240KSYlOy3mDl0dBcIoENgPKBaI9+SvHd7gohEoxGKxvrCtp+NTK3dJzzlc+Td8PhjVg3o4PGwtIDxmk9s8xQ2ESA4My8mmKDyeDyogsEIPMVLT8e8F3MR+J6D4kkp0t35vO7ch44nLOBPiLg+3oVVs6xxOy+gkeo/fB+Z57feCKwWnp5uCP+2Pqk1h3Yq4Py0ahppsciDyFcmPPxfCeSjrsRye8udODMzBiQWDX8MIN45MgtGWvQzZZUwDmHhp9O0C+TJOxwyn7QeW9yT+XvE+S+5upSQ2jEFiy29mJoENR1AuCuq1YDTK0OKOqqaogxCyZxkWb8Lruh3mLIjsupVHxUL9zXBePH7W1eBMPuJ87xvPcdBqppoEQECi5DPCKSBhDLRQQrK4zN2Zy2H+Y+gdBTm+henX7dM8CIoqLcgkJ7zm9tkCxy8ayYJRwHE2rFnOUujB2uaAAaYa/lgtk0s7xlbThSWDkYsigCyZUy2IvOzooKC8vSwfdgF3PfdjSpXp51zLDSoTDR11sjS4BSSFGs5vMK77ScOImzDEEhvS0K1UOdGx3XRykHC1g563nM5zufJoL4gkOfBsM8pbRI18Qls6eLNy7yAjI/8KlOzvgIf4WNhYnYG+nT8PeBfNnVb8e+1A3gmb3Il4pObmiTbl3U3Aus+ndpNKpT0KfS8LhoG4mxrsmf2I6xQbkcQfyJR3pE18ES575Z/xt2iqw/ShSIkB1dWK0FE/F50rGk+9qoqfJJx2FZVZQskx1J5F2Cc45yF5VkVVlL/7SX2T0xKcZXMPXRxq7AWtnRcp+fwkUAVIudguAKDHMcdcBNdPOu0gxEotQAu4oeB7zfcL8QRPydnFfw1Lqk2kf7GI79ftiq+QfGYez3OLmyLTaTcGPNL2oB2afCDR+d5vjDTWjpkYitlZ1ybsK2HhPxhJycEADzZ3cnZIPlPDz0mEMqKjUlzhDB4saoOmFPlSNHPhWEkMXb7y/9XriMhe9FI98oaF5Kn887cqgMHoIeCO726BUbGiuT1fHfCL0njTtyTUjYLG5fJnpOoUl+QjLNEchGarbQiIKrj9ucVW2hANU6qZAHxVFfupv9RbzExAXNoq8B4L/dyJ0tLHmbr1LcyOZXq3X6f9+oXXw1Q/RHtlKQsXQ2Z1qZZ/58hIoqLKrtPxyYcF0LlSg4/0aTxbZ+Vqe8BapIYSHTAhEsHIuCC5pBIXyEWGARh5RUGkpDjbUHF0IBHRJHZ5BrJ65/htRftgWjMgqgNB5Va9/5SfbkOrFsDChzxCmeQBgacsu0CVft6TnXLAIF80JDPj0EdJ3QWu9es1A6m8DIoSp5d32GpL6WdLiQpm/OpPsKsUbief6EBFAjD3VWeMC8lmJOCbRnLUYSOplal/TXWu5dFFZM3/dbmLRC9LrH3HqG/Z2O1ZbKhlJJHGy/vh08TshkqeRgANwYn8+s9kDkBQmc+I7z6JWETWjCkccnThENcNPRFzK3DRzOEkaf6r8UCzKVqIdqfKc8J7y="), StringDecoder.decode("XJ5SOua9mB5dGjO6Ab1VgiTIV+BbumROjbFEnP7uOj3DvVun7fSbc7CAQOZsRSn/UeNGJslWBzM+f1ijm9tomFI6O/OiW5xlz0iOkCU1K4GyYBDlyFRZuBtPhgXQMjGJ+r0KuhpncCos8cP4sGAgjcU2i8rH+evBQqXSKKaR43+u9pZA43NNlcYk0caUcjRgBwcd/3uFThIFGymPfNGCbwzjBVL1WhVE2ilKiFcFKFa6Iml6ow+pk3SzkvPHuq4PXdflnp+GD/n56uAIxGQZT02e4ozEnmhOhMwZHWmhHloY67sB7TrolGODZB+xSU6bEbiBIcPjOQaKOoqpBEkdqO=="), null, source, 4, null));
        return stringTriple;
    }

    public static final StringTriple parseCredentials(String source) {
        // Throws if the text is not a JSON object.
        return credentialsFromJson(JsonParser.parseString(source).getAsJsonObject());
    }
}
