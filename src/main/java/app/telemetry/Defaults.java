package app.telemetry;

import java.util.ArrayList;

/**
 * The SDK's built-in settings: what applies until a downloaded configuration sets its own value,
 * and what a configuration that leaves a key out falls back to.
 */
public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    /** The database's soft and hard size limits in bytes; DatabaseUtils clamps configured limits to them. */
    public static final long minSoftLimit = 4L * SizeConstants.MEGABYTE;
    public static final long minHardLimit = 5L * SizeConstants.MEGABYTE;

    public static final boolean exportOnWifiDefault = true;
    public static final boolean exportOnCellularDefault = false;
    public static final boolean exportLogsWithDataDefault = false;
    public static final boolean passiveModeDefault = true;
    public static final boolean qosOnLocationChangeDefault = false;
    public static final boolean dynamicConfigDefault = false;

    /** Test filters: an empty list filters nothing out. */
    public static final ArrayList<String> ssidFilterDefault = new ArrayList<>();
    public static final ArrayList<String> mccMncFilterDefault = new ArrayList<>();
    public static final ArrayList<String> mccCountryFilterDefault = new ArrayList<>();
    public static final ArrayList<String> typeFilterDefault = new ArrayList<>();
    public static final ArrayList<Double[]> locationFilterDefault = new ArrayList<>();
    public static final ArrayList<Double[]> videoFilterDefault = new ArrayList<>();

    /** No video tests and no dynamic tests unless a configuration lists some. */
    public static final ArrayList videoDefault = new ArrayList();
    public static final ArrayList dynamicTestConfigDefault = new ArrayList();

    /** Server response test: packets, packet size in bytes, timeout and gap between packets in ms. */
    public static final int packetCountDefault = 20;
    public static final int packetSizeDefault = 56;
    public static final int timeoutDefault2 = 2000;
    public static final int packetDelayDefault = 100;
    /** The throughput test size a configuration that names none runs. */
    public static final TestSizeProfile throughputTestSizeDefault = TestSizeProfile.MICRO_TEST;
    /** Throughput test timeouts in ms. */
    public static final int downloadTimeoutDefault = 15000;
    public static final int uploadTimeoutDefault = 15000;

    public static final LocationPriority locationDefaults = LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * A list of count copies of value in the SDK's array text form: fill(2, "-32768") gives
     * "[-32768,-32768]".
     */
    public static String fill(int count, String value) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.append(']').toString();
    }
}
