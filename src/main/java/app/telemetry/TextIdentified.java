/*
 * Adds a string name and a string value to HttpConnectionProvider.
 */
package app.telemetry;

public interface TextIdentified extends HttpConnectionProvider {
    String getName();

    String getValue();
}
