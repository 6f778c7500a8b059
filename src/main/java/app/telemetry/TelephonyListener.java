package app.telemetry;

/**
 * What listens to a subscription's telephony events; the registry is handed one alongside the
 * managers it builds.
 */
public interface TelephonyListener {
}
