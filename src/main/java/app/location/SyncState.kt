package app.location

/**
 * The connection a record is sent over; value is the connection_status posted with it.
 */
sealed class SyncState(val value: Int) {
    /** Connected over Wi-Fi. */
    object IdleState : SyncState(1)

    /** Connected over a cellular network. */
    object SyncedState : SyncState(2)

    /** Connected over another transport. */
    object SyncingState : SyncState(3)

    /** Not connected. */
    object FailedState : SyncState(0)
}
