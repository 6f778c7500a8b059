/*
 * Three fixed levels, ranked 0 to 2, with HighLevel highest.
 */
package app.location

sealed class Level private constructor(val rank: Int) {
    object HighLevel : Level(2)
    object MidLevel : Level(1)
    object LowLevel : Level(0)
}
