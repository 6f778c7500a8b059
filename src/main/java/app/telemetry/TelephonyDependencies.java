package app.telemetry;

/**
 * Groups the sources that telephony code needs into a single constructor argument.
 */
public final class TelephonyDependencies {
    public final SimStateSource.Factory simStateFactory;
    public final DeviceInfoSource deviceInfoSource;
    public final ConnectivityInfo connectivityInfo;
    public final PermissionState permissionState;

    public TelephonyDependencies(SimStateSource.Factory simStateFactory, DeviceInfoSource deviceInfoSource, ConnectivityInfo connectivityInfo, PermissionState permissionState) {
        this.simStateFactory = simStateFactory;
        this.deviceInfoSource = deviceInfoSource;
        this.connectivityInfo = connectivityInfo;
        this.permissionState = permissionState;
    }
}
