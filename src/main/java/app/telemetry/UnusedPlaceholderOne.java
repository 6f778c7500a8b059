/*
 * Declares an empty final class with no members.
 */
package app.telemetry;

public final class UnusedPlaceholderOne {

}
