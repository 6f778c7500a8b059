/*
 * Combines Converter and ValueSerializer into one interface with matching type parameters.
 */
package app.telemetry;

public interface Converter2<In, Out> extends Converter<In, Out>, ValueSerializer<In, Out> {

}
