package app.telemetry;

/**
 * The video page client's settings: the endpoint URL and its key, the client name and version it
 * presents, and an optional user agent.
 */
public final class ConfigRecord {
    public final String url;
    public final String key;
    public final String clientName;
    public final String clientVersion;
    public final String userAgent;

    public ConfigRecord(String url, String key, String clientName, String clientVersion, String userAgent) {
        this.url = url;
        this.key = key;
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.userAgent = userAgent;
    }
}
