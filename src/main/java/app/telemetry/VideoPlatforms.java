package app.telemetry;

/**
 * The platforms a video test can play from. A test's routine names its platform: the keyword is
 * what is looked for in the upper-cased routine.
 */
public final class VideoPlatforms {
    public enum Platform {
        YOUTUBE("YOUTUBE"),
        FACEBOOK("FACEBOOK"),
        NETFLIX("NETFLIX"),
        CLOUDFRONT("CLOUDFRONT"),
        CLOUDFLARE("CLOUDFLARE"),
        GOOGLECLOUD("GOOGLECLOUD"),
        AKAMAI("AKAMAI"),
        TWITCH("TWITCH"),
        UNKNOWN("UNKNOWN");

        private final String keyword;

        Platform(String keyword) {
            this.keyword = keyword;
        }

        public final String getKeyword() {
            return keyword;
        }
    }
}
