package app.telemetry;

/**
 * The active network's ConnectivityManager type and its subtype; -1 for each where there is none.
 */
public final class NetworkTypePair {
    public final int type;
    public final int subtype;

    public NetworkTypePair(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }
}
