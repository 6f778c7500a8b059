package app.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the geo-truth server is and the credentials it takes. They come from settings in the
 * SDK's preferences file, which a run sets to point the SDK at its server.
 */
public final class ApiConfig {
    public static final String PREFS = "de-prefs-filename";
    public static final String KEY_SCHEME = "gt-api-scheme";
    public static final String KEY_HOST = "gt-api-host";
    public static final String KEY_PORT = "gt-api-port";
    public static final String KEY_API_KEY = "gt-api-key";
    /** The shared secret, Base64 (no wrap). */
    public static final String KEY_SECRET = "gt-api-secret";

    private final String scheme;
    private final String host;
    private final int port;
    private final String apiKey;
    private final String encodedSecret;

    public ApiConfig(String scheme, String host, int port, String apiKey, String encodedSecret) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.apiKey = apiKey;
        this.encodedSecret = encodedSecret;
    }

    /**
     * Reads the settings; null when host, key or secret is not set. The scheme defaults to https
     * and the port to the scheme's own.
     */
    public static ApiConfig fromSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String host = prefs.getString(KEY_HOST, null);
        String apiKey = prefs.getString(KEY_API_KEY, null);
        String secret = prefs.getString(KEY_SECRET, null);
        if (host == null || apiKey == null || secret == null) {
            return null;
        }
        String scheme = prefs.getString(KEY_SCHEME, "https");
        int port = prefs.getInt(KEY_PORT, "http".equals(scheme) ? 80 : 443);
        return new ApiConfig(scheme, host, port, apiKey, secret);
    }

    public String scheme() {
        return scheme;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String apiKey() {
        return apiKey;
    }

    public String encodedSecret() {
        return encodedSecret;
    }
}
