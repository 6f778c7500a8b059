/*
 * Holds one shared constant, an API level set to 21.
 */
package app.telemetry;

public final class ApiConstants {

    public static final Integer API_LEVEL = 21;

}
