/*
 * Identity mapping that returns each string unchanged.
 */
package app.telemetry

internal val ToStringMapper: (String) -> String = { it }
