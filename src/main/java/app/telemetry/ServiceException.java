package app.telemetry;

/**
 * Thrown when a system service the SDK needs (such as the TelephonyManager) cannot be had.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
