package app.telemetry;

/**
 * The screen and lock state of the device; null where the system service is absent.
 */
public interface DeviceStateSource {
    Boolean isScreenInteractive();

    Boolean isDeviceLocked();
}
