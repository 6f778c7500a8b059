package app.location

/**
 * The last postal-code result sent to the server and when it was sent.
 */
data class SettingValue(val postalCode: String?, val sentAtMillis: Long) : IntHashHelper
