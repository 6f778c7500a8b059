/*
 * Interface for any source that can return a Config object on demand.
 */
package app.telemetry;

public interface ConfigProvider {
    Config getConfig();
}
