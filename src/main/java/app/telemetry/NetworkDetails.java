package app.telemetry;

/**
 * The network settings a video test's player is given (ConfigHolder3 holds them); the player
 * keeps them and reads none yet.
 */
public final class NetworkDetails {
}
