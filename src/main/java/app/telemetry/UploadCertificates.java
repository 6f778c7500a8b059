/*
 * Reads an optional Base64 upload certificate from SDK preferences and parses it as X.509. It can
 * build an SSL socket factory whose trust store holds only that certificate.
 * verifyRequestSignature rebuilds a message from an HTTP request, a hex random key and a payload
 * string. It checks a hex RSA signature over that message with the public key of a certificate
 * embedded in the code, and verifyRsaSignature does the SHA-256 check. Depending on the step,
 * failures raise TUException or return false.
 */
package app.telemetry;

import android.content.Context;
import android.util.Base64;

import com.cyleren.sdk.framework.TUException;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class UploadCertificates {

    public static final String TAG = UploadCertificates.class.getClass().getSimpleName();

    /**
     * Read the custom upload certificate
     *
     * @return upload certificate, or null when none is set
     */
    public static String getUploadCertificate(Context context) {
        String cert = SdkPreferences.getStringPref(context, null, "CustomUploadCertificate");
        // An empty preference counts as unset, so callers get null for both a missing and a blank
        // value.
        if (cert != null && cert.isEmpty()) {
            return null;
        }
        return cert;
    }

    public static X509Certificate parseCertificate(String uploadCert) throws CertificateException, TUException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        ByteArrayInputStream inputStream;
        // Decode errors are rethrown as TUException. A string that decodes but is not a valid
        // certificate raises CertificateException from generateCertificate instead.
        try {
            byte[] decode = Base64.decode(uploadCert, Base64.DEFAULT);
            inputStream = new ByteArrayInputStream(decode);
        } catch (Exception e) {
            throw new TUException("The Certificate provided failed during Base64 decode.");
        }

        return (X509Certificate) certificateFactory.generateCertificate(inputStream);
    }

    // Verifies the signature over request, random key and payload with the embedded signing certificate
    public static boolean verifyRequestSignature(String payloadsign, String httpRequest, String randomkeyhex, String signature) throws TUException {
        PublicKey publicKeyFromCertificate = null;
        try {
            // Parse failures are swallowed here. The key then stays null, and the check below
            // turns that into a TUException.
            publicKeyFromCertificate = parseCertificate("MIIFiDCCBHCgAwIBAgIQDdAIBk1BHPDNyMujLrtR2DANBgkqhkiG9w0BAQsFADBq\nMQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\nd3cuZGlnaWNlcnQuY29tMSkwJwYDVQQDEyBEaWdpQ2VydCBBc3N1cmVkIElEIENs\naWVudCBDQSBHMjAeFw0yMjA2MDkwMDAwMDBaFw0yNTA2MDkyMzU5NTlaMIGIMQsw\nCQYDVQQGEwJDQTEZMBcGA1UECBMQQnJpdGlzaCBDb2x1bWJpYTERMA8GA1UEBxMI\nVmljdG9yaWExIDAeBgNVBAoTF1R1dGVsYSBUZWNobm9sb2dpZXMgTHRkMQwwCgYD\nVQQLEwNPcHMxGzAZBgNVBAMTElR1dGVsYSBTaWduaW5nMjAyMjCCASIwDQYJKoZI\nhvcNAQEBBQADggEPADCCAQoCggEBALe9GnuB3BNMGAbc2Ue9BhDTErtCn8NRBfzy\njhy7Yai2oFPrrBaBTf4x1Edud4eZFWMSPn/aECW6i8oyfCtGNnvf7Tw4QhTCkFnJ\nt5OOfTlViHJtK/KBqH/5DCY3ZUIKXP9tUXbZJp2eOl42bMRp25OGWaxm7JIKxnvX\nDzXLEs0grbb6VkIp9+Fq4AxWJaFgSjJi7frU7pglqqovAWsefvlFCTV8TrcVD5MG\nXw091C8X7lSJYXtR9/dZmDKivqOvLe1sxW3sBRTxIlLHhNsi0NIv8/ndJxk3x502\n+Uy+TVV75RMQvCuKRRIwq8DXFbFdGPZXi7GQ/gFcdERD24FY/aUCAwEAAaOCAgkw\nggIFMB8GA1UdIwQYMBaAFKViIFDcu1tXl60jjzXiVGypfvlOMB0GA1UdDgQWBBQN\nqBVqVJnfO97atBihYKn1X6jTMDAMBgNVHRMBAf8EAjAAMDQGA1UdEQQtMCuBKXR1\ndGVsYStzaWduaW5nMjAyMkB0dXRlbGF0ZWNobm9sb2dpZXMuY29tMA4GA1UdDwEB\n/wQEAwIGwDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwQwYDVR0gBDww\nOjA4BgpghkgBhv1sBAECMCowKAYIKwYBBQUHAgEWHGh0dHBzOi8vd3d3LmRpZ2lj\nZXJ0LmNvbS9DUFMwgYsGA1UdHwSBgzCBgDA+oDygOoY4aHR0cDovL2NybDMuZGln\naWNlcnQuY29tL0RpZ2lDZXJ0QXNzdXJlZElEQ2xpZW50Q0FHMi5jcmwwPqA8oDqG\nOGh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEFzc3VyZWRJRENsaWVu\ndENBRzIuY3JsMH0GCCsGAQUFBwEBBHEwbzAkBggrBgEFBQcwAYYYaHR0cDovL29j\nc3AuZGlnaWNlcnQuY29tMEcGCCsGAQUFBzAChjtodHRwOi8vY2FjZXJ0cy5kaWdp\nY2VydC5jb20vRGlnaUNlcnRBc3N1cmVkSURDbGllbnRDQUcyLmNydDANBgkqhkiG\n9w0BAQsFAAOCAQEAJxX4xZg8wR5YBcPbAVY0PTbof0UskTOwIr4ccB5mPTRYVK7E\nIB/dEvb2QqM0husAtG+r9wP33S7bkm7C9VHSlZATLeBHltwVbkn7Rua6HBTOZnyS\nBRnBGvPgAC9+btDpfbebIbYmB+3H/yUcj0yLpCLT6ysUA5oAXmISaA2DBh6j6/b5\nCiv3imByibTJBvTX7tzQvcPNsxO4ozd4VD0WNp1lvxZxwggnyBVJ7RAW8i2xgpA0\nFrL5Jswk27N4hVahCNguOpRF9O+bJtO1ratuWV8rklsyw/exc1uGrWvSP6nyE83X\nBEkRoR27jWIlfE9aoa9zYJQF2kIo3Pnd4SL5/Q==")
                    .getPublicKey();
        } catch (Exception ignored) {
        }

        if (httpRequest == null || payloadsign == null || publicKeyFromCertificate == null || randomkeyhex == null || signature == null) {
            throw new TUException("Device has failed security check.");
        }

        // Guava's base16 accepts only uppercase digits, hence the upper-casing. An odd length or a
        // non-hex character throws IllegalArgumentException, which escapes this method because it
        // is outside the try.
        byte[] randomkey = BaseEncoding.base16().decode(randomkeyhex.toUpperCase(Locale.ROOT));
        ByteArrayOutputStream sigmsgos = new ByteArrayOutputStream(httpRequest.length() + randomkey.length + payloadsign.length());
        try {
            // The signed message is the request bytes, then the raw key bytes, then the payload
            // bytes, with no separators. For request "GET", key "0a1b" and payload "x" that is 3 +
            // 2 + 1 = 6 bytes, and the signer must use the same order.
            sigmsgos.write(httpRequest.getBytes("UTF-8"));
            sigmsgos.write(randomkey);
            sigmsgos.write(payloadsign.getBytes("UTF-8"));

            byte[] sigmsg = sigmsgos.toByteArray();

            return verifyRsaSignature(sigmsg, signature, publicKeyFromCertificate);
        } catch (Exception exe) {
            // Any error while building or checking the message is logged and reported as a failed
            // check rather than thrown.
            Diagnostics.logMessage(LogLevel.WARNING.low, TAG, exe.getMessage(), exe);

        }
        return false;
    }

    public static boolean verifyRsaSignature(byte[] data, String signature, PublicKey publicKey) {

        // Hex-decodes the signature two characters per byte, so "1f" gives (1 << 4) + 15 = 31. An
        // odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException before the try
        // block is reached.
        int len = signature.length();
        byte[] sigbuff = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            sigbuff[i / 2] = (byte) ((Character.digit(signature.charAt(i), 16) << 4)
                    + Character.digit(signature.charAt(i + 1), 16));
        }

        boolean ret = false;
        try {
            // Any provider, key or format problem is logged and leaves ret false, so callers see
            // only a boolean.
            Signature instance = Signature.getInstance("SHA256withRSA");

            instance.initVerify(publicKey);
            instance.update(data);

            ret = instance.verify(sigbuff);

        } catch (Exception ex) {
            Diagnostics.logMessage(LogLevel.WARNING.high, TAG, "Error verify signature.2", ex);
        }

        return ret;

    }

    public static SSLSocketFactory createSslSocketFactory(Context context) throws Exception {
        String uploadCert = getUploadCertificate(context);
        // Throws if the stored certificate cannot be decoded or parsed, so a factory is built only
        // from a valid custom certificate.
        X509Certificate cert = parseCertificate(uploadCert);

        // Create a KeyStore containing the trusted upload certificate
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null arguments creates an empty key store, which must happen before any
        // entry can be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("nat", cert);

        // The trust managers see only the custom certificate, so the returned factory does not
        // validate connections against the system's trusted roots.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness selects the
        // default source.
        ctx.init(null, tmf.getTrustManagers(), null);

        return ctx.getSocketFactory();
    }

}
