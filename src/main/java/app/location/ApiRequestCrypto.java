package app.location;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Signs requests to the geo-truth server and checks the signature of its responses.
 *
 * <p>A request is signed with HMAC-SHA256 under the shared secret over its method, path, content
 * type, the MD5 of its payload and its timestamp, one per line; it carries
 * "de-authorization: DEApiV1Auth keyId:signature" and "de-timestamp". A response is signed the same
 * way over the request's signature, the MD5 of its body and its own timestamp, so a response
 * signed for another request, with another secret, or outside the allowed clock skew is refused.
 */
public abstract class ApiRequestCrypto {
    public static final String AUTH_SCHEME = "DEApiV1Auth";
    public static final String AUTH_HEADER = "de-authorization";
    public static final String TIMESTAMP_HEADER = "de-timestamp";

    /** What a request was signed with, kept to check its response. */
    public static final class AuthData {
        private final String keyId;
        private final String signature;
        private final long timestamp;
        private final String contentType;
        private final byte[] secret;

        AuthData(String keyId, String signature, long timestamp, String contentType, byte[] secret) {
            this.keyId = keyId;
            this.signature = signature;
            this.timestamp = timestamp;
            this.contentType = contentType;
            this.secret = secret;
        }

        public String keyId() {
            return keyId;
        }

        public String signature() {
            return signature;
        }

        public long timestamp() {
            return timestamp;
        }

        public String contentType() {
            return contentType;
        }
    }

    public static AuthData buildRequest(String method, String path, String payload, String contentType,
            Base64Coder coder, byte[] secret, long timestamp) {
        String text = requestText(method, path, md5(coder, payload), contentType, timestamp);
        return new AuthData(keyId(coder, secret), sign(coder, secret, text), timestamp, contentType, secret);
    }

    /** The text a request signature covers; path is given without its leading "/". */
    public static String requestText(String method, String path, String payloadMd5, String contentType, long timestamp) {
        return method + "\n/" + path + "\n" + contentType + "\n" + payloadMd5 + "\n" + timestamp;
    }

    /** The text a response signature covers. */
    public static String responseText(String requestSignature, String bodyMd5, long timestamp) {
        return requestSignature + "\n" + bodyMd5 + "\n" + timestamp;
    }

    /** Names the secret in the authorization header without giving it away. */
    public static String keyId(Base64Coder coder, byte[] secret) {
        return coder.encode(CryptoUtils.md5(secret), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    public static String md5(Base64Coder coder, String text) {
        return coder.encode(CryptoUtils.md5((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String sign(Base64Coder coder, byte[] secret, String text) {
        byte[] mac = CryptoUtils.hmacSha256(CryptoUtils.secretKeyOf(secret, "HmacSHA256", "RAW"),
                text.getBytes(StandardCharsets.UTF_8));
        return coder.encode(mac, Base64.NO_WRAP);
    }

    /**
     * The body when the response's signature is the one expected for this request and its
     * timestamp is within timeoutMillis of now; otherwise a ParseFailure saying why.
     */
    public static ParseResult<String> verifyResponse(final AuthData auth, final String body,
            final Map<String, String> headers, final Base64Coder coder, final long now, final long timeoutMillis) {
        return ParseResult.companion.runCatching(() -> {
            String authorization = header(headers, AUTH_HEADER);
            String timestampText = header(headers, TIMESTAMP_HEADER);
            if (authorization == null || timestampText == null) {
                throw new SecurityException("response is not signed");
            }
            String prefix = AUTH_SCHEME + " " + auth.keyId() + ":";
            if (!authorization.startsWith(prefix)) {
                throw new SecurityException("response signed with another key");
            }
            long timestamp = Long.parseLong(timestampText.trim());
            if (Math.abs(now - timestamp) > timeoutMillis) {
                throw new SecurityException("response timestamp out of range");
            }
            String expected = sign(coder, auth.secret, responseText(auth.signature(), md5(coder, body), timestamp));
            byte[] given = authorization.substring(prefix.length()).getBytes(StandardCharsets.UTF_8);
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given)) {
                throw new SecurityException("response signature mismatch");
            }
            return body;
        });
    }

    /** Header names are matched without regard to case. */
    static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
