package app.telemetry;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS variant of the base connection; it adds only a narrowing cast.
 */
public final class SslHttpConnection extends HttpConnectionFactory {
   public SslHttpConnection(RequestSpec settings) {
      super(settings);
   }

   /**
    * The cast throws ClassCastException if the base opens a plain HTTP connection, so the URL must
    * be https.
    */
   @Override
   public final HttpURLConnection openConnection() {
      HttpsURLConnection connection = (HttpsURLConnection)super.openConnection();
      return connection;
   }
}
