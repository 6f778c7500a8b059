package app.telemetry;

/**
 * The broadcast receivers the SDK registers, one per kind; ReceiverFactory makes each and the
 * receiver registries key them by this type.
 */
public enum ReceiverType {
    BATTERY_STATE,
    DEVICE_SHUTDOWN,
    POWER_STATE,
    SCREEN_STATE,
    RADIO_STATE,
    WIFI_SCAN
}
