package app.telemetry;

/**
 * Accepts a resolved Twitch link only when it is an HLS playlist (Twitch streams are served as
 * HLS).
 */
public final class TwitchFilter implements StringCheck {
    @Override
    public boolean check(String value) {
        return value != null && value.contains(".m3u8");
    }
}
