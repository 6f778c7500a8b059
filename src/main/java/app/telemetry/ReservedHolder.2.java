package app.telemetry;

public final class ReservedHolder {
}
