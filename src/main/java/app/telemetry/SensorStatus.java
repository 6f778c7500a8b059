/*
 * Sensor status codes 0 to 7: unknown, not performed and error first, then five sensor-reported
 * statuses from no contact to high, read through getValue.
 */
package app.telemetry;

/**
 * Статусы сенсора
 */
public enum SensorStatus {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    SENSOR_STATUS_NO_CONTACT(3),
    SENSOR_STATUS_UNRELIABLE(4),
    SENSOR_STATUS_LOW(5),
    SENSOR_STATUS_MEDIUM(6),
    SENSOR_STATUS_HIGH(7);

    private final int value;

    SensorStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
