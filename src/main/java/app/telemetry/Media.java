package app.telemetry;

/**
 * The video test's media kinds: the manifest a test item asks for, and a player error as it is
 * handed to the playback listener.
 */
public final class Media {
    /** How a test item's stream is described: a single progressive file, or a DASH or HLS manifest. */
    public enum Manifest {
        PROGRESSIVE,
        DASH,
        HLS
    }

    /** A player error: its reason (as the player names it) and the exception, if any. */
    public static final class Error {
        public final String reason;
        public final Exception exception;

        public Error(String reason, Exception exception) {
            this.reason = reason;
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Error(reason=" + reason + ", exception=" + exception + ')';
        }
    }
}
