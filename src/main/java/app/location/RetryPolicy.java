package app.location;

/** Decides whether a failure may be retried. */
public interface RetryPolicy {
  /**
   * Returns true when the given failure may be tried again.
   */
  boolean isRetryable(Throwable t);
}
