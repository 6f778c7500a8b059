package app.telemetry;

/**
 * One traceroute hop: its number, the address that answered and how many probes it answered.
 */
public final class HopResult {
    public final int hopNumber;
    public final String address;
    public final int packetCount;

    public HopResult(int hopNumber, String address, int packetCount) {
        this.hopNumber = hopNumber;
        this.address = address;
        this.packetCount = packetCount;
    }

    public final String getHostName() {
        return address;
    }
}
