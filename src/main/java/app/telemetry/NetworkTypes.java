package app.telemetry;

/**
 * Mobile network kinds the collectors tell apart.
 */
public final class NetworkTypes {
    private NetworkTypes() {
    }

    public enum Generation {
        TWO_G, THREE_G, FOUR_G, FIVE_G
    }
}
