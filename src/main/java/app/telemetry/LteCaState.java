/*
 * Enumerates four LteCaState outcomes. Their getValue codes, 0 to 3, follow declaration order.
 */
package app.telemetry;

public enum LteCaState {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    NOT_USING_LTE_CA(2),
    USING_LTE_CA(3);

    private final int value;

    LteCaState(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
