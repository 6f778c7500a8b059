/*
 * Marker subclass of BaseResult that adds no fields or methods.
 */
package app.location;

public final class UnknownResult extends BaseResult {
}
