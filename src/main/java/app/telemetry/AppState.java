package app.telemetry;

/**
 * Whether the host app was last seen in the foreground or the background; the value is what
 * ProcessStateHelper keeps and what log rows and records carry.
 */
public enum AppState {
    BACKGROUND(1),
    FOREGROUND(2),
    UNKNOWN(0);

    private final int value;

    AppState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
