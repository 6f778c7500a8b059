/*
 * Lists probe outcomes, each with a fixed integer code from 0 to 4.
 */
package app.telemetry;

public enum ProbeResult {
  UNKNOWN(0),
  NOT_PERFORMED(1),
  ERROR(2),
  YES(3),
  NO(4),
  ;

  private final int value;

  ProbeResult(int value) {
    this.value = value;
  }

  public final int getValue() {
    return value;
  }
}
