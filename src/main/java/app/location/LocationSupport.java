/*
 * Reports support by delegating entirely to BuildChecks.isAlwaysAvailable.
 */
package app.location;

public abstract class LocationSupport {
    public static final boolean isSupported() {
        return BuildChecks.isAlwaysAvailable();
    }
}
