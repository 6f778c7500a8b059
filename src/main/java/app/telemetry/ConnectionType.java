/*
 * Enumerates connection kinds. Each kind carries a representation number, and fromRepNumber turns
 * a number back into its constant through a SparseArray built once.
 */
package app.telemetry;

import android.util.SparseArray;

public enum ConnectionType {
    WIFI(0),
    WIFI_ROAMING(1),
    MOBILE(2),
    MOBILE_ROAMING(3),
    NONE(4),
    UNKNOWN(5),
    CALL_SERVICE_ONLY(6),
    CALL_SERVICE_ONLY_ROAMING(7),
    NO_SERVICE(8),
    ETHERNET(9);
    
    private static final SparseArray<ConnectionType> repToEnum;
    private final int repNumber;

    static {
        // Filled when the class loads. A repeated number throws RuntimeException, which fails
        // class initialization and leaves no constant usable.
        repToEnum = new SparseArray<>(values().length);
        for (ConnectionType connectionType : values()) {
            if (repToEnum.get(connectionType.repNumber) == null) {
                repToEnum.put(connectionType.repNumber, connectionType);
            } else {
                throw new RuntimeException(MessageBuilder.start("Duplicate representation number ").append(connectionType.repNumber)
                        .append(" for ").append(connectionType.name()).append(", already assigned to ")
                        .append(repToEnum.get(connectionType.repNumber).name()).toString());
            }
        }
    }

    ConnectionType(int i) {
        this.repNumber = i;
    }

    /**
     * Returns null for a number with no constant, such as 10 or -1.
     */
    public static ConnectionType fromRepNumber(int i) {
        return repToEnum.get(i);
    }

    public final int getRepNumber() {
        return this.repNumber;
    }
}
