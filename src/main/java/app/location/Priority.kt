package app.location

/**
 * Why a record is sent; each reason has its own last-sent time and its own interval in
 * RuntimeSettings.
 */
sealed class Priority(val code: Int) {
    /** Time elapsed since the last record. */
    object LowPriority : Priority(0)

    /** A new fix. */
    object NormalPriority : Priority(1)

    /** A VPN change. */
    object HighPriority : Priority(2)

    /** A cellular connection. */
    object CriticalPriority : Priority(3)
}
