package app.telemetry;

/**
 * The receiver ReceiverFactory makes for the radio (airplane mode) state. No file says what its broadcasts feed (no
 * trigger or scan type of its own), so it handles none: ReceiverBase passes intents on only to an
 * IntentReceiver.
 */
public final class RadioStateReceiver extends ReceiverBase {
}
