/*
 * Holds one AdaptiveSettings reference, fixed at construction, as a final public field.
 */
package app.telemetry;

public final class ExecutorConfigHolder {

    public final AdaptiveSettings executorSettings;
    public ExecutorConfigHolder(final AdaptiveSettings config) {
        executorSettings = config;
    }
}
