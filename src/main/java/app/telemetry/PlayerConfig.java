package app.telemetry;

/**
 * How the video job asks the remote URL resolver: the user agent it presents.
 */
public final class PlayerConfig {
    public final String userAgent;

    public PlayerConfig(String userAgent) {
        this.userAgent = userAgent;
    }
}
