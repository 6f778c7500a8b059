package app.telemetry;

/**
 * The connectivity changes the triggers hand to the debouncing TaskScheduler, one pending run per
 * kind.
 */
public enum ConnectivityEvent {
    WIFI_CONNECTED_STATE_UPDATED,
    CELLULAR_CONNECTED_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED,
    CONNECTIVITY_STATE_UPDATED,
    WIFI_ON_OFF
}
