package app.telemetry;

/**
 * The broadcast receiver a trigger needs, by the trigger's id (its scan type's name); null for
 * triggers that need none.
 */
public final class ReceiverTypeMap {
    public final ReceiverType find(String triggerId) {
        if (triggerId == null) {
            return null;
        }
        switch (triggerId) {
            case "BATTERY_LOW":
            case "BATTERY_OK":
                return ReceiverType.BATTERY_STATE;
            case "DEVICE_SHUTDOWN":
                return ReceiverType.DEVICE_SHUTDOWN;
            case "WIFI_SCAN":
                return ReceiverType.WIFI_SCAN;
            default:
                return null;
        }
    }
}
