package app.location;

/**
 * Common type of the outcome markers (cancelled, empty, error, timeout, unknown).
 */
public abstract class BaseResult {
}
