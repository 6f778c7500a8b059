package app.telemetry;

/**
 * Writes an IPv4 address for the network reports: the dotted form, without surrounding space;
 * null or blank gives null.
 */
public final class AddressFormatter {
    public final String format(String address) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        return address.trim();
    }
}
