/*
 * Wraps one AdaptiveSettings instance fixed at construction.
 */
package app.telemetry;

public final class NetworkHolder {
    public final AdaptiveSettings network;

    public NetworkHolder(AdaptiveSettings adaptiveSettings) {
        this.network = adaptiveSettings;
    }
}
