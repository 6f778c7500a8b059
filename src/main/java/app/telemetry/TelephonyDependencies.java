/*
 * Bundles the SIM subscription provider, device info, connectivity info and permission state into
 * one holder whose four final fields are set once in the constructor.
 */
package app.telemetry;

public final class TelephonyDependencies {
    public final SimSubscriptionProvider simStateFactory;
    public final DeviceInfo deviceInfoSource;
    public final ConnectivityInfo connectivityInfo;
    public final PermissionState permissionState;

    public TelephonyDependencies(SimSubscriptionProvider simStateFactory, DeviceInfo deviceInfoSource, ConnectivityInfo connectivityInfo, PermissionState permissionState) {
        this.simStateFactory = simStateFactory;
        this.deviceInfoSource = deviceInfoSource;
        this.connectivityInfo = connectivityInfo;
        this.permissionState = permissionState;
    }
}
