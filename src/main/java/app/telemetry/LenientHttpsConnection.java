/*
 * Opens the connection through the parent factory, casts it to HttpsURLConnection and installs a
 * TlsSocketFactory on it. If building that factory throws, the connection is returned with its
 * default socket factory.
 */
package app.telemetry;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public final class LenientHttpsConnection extends HttpConnectionFactory {
    public LenientHttpsConnection(RequestSpec builder) {
        super(builder);
    }

    @Override
    public final HttpURLConnection openConnection() {
        // The cast needs the parent to return an HTTPS connection. A plain http URL throws
        // ClassCastException here.
        HttpsURLConnection con = (HttpsURLConnection) super.openConnection();
        try {
            con.setSSLSocketFactory(new TlsSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException ignored) {
        }
        return con;
    }
}
