package app.telemetry;

/**
 * Writes an IPv6 address for the network reports: the address without its zone ("%wlan0"), which
 * names a local interface; null or blank gives null.
 */
public final class IpFormatter {
    public final String format(String address) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        String trimmed = address.trim();
        int zone = trimmed.indexOf('%');
        return zone >= 0 ? trimmed.substring(0, zone) : trimmed;
    }
}
