/*
 * Reports signal level and roaming, emergency, cellular and connectivity flags, each as a nullable
 * value.
 */
package app.telemetry;

public interface NetworkStateSource2 {
    Integer getLevel();

    Boolean isRoaming();

    Boolean isDataRoaming();

    Boolean isEmergencyOnly();

    Boolean isCellular();
    Boolean isConnected();
}
