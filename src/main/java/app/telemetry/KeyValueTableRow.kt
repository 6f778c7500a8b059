/*
 * Immutable pair of key and value strings, compared and copied by value as a data class.
 */
package app.telemetry

data class KeyValueTableRow(val key: String, val value: String)
