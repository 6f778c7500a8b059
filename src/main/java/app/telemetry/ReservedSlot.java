package app.telemetry;

/**
 * Has no fields or methods, so instances carry no state.
 * Empty holder type with no members.
 */
public final class ReservedSlot {
}
