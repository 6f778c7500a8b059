/*
 * Data class of three strings whose toString gives Any's class@hash form.
 */
package app.location

data class StringTriple(
    val first: String,
    val second: String,
    val third: String
) {
    override fun toString(): String = super.toString()
}
