/*
 * Two singleton states, so a value is always either Idle or Active.
 */
package app.location

sealed class UiState {
    object Idle : UiState()
    object Active : UiState()
}
