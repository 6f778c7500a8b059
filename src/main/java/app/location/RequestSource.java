package app.location;

/** Common access to the current request. */
public interface RequestSource {

  /** The current request (tree) representing what should be synced. */
  SyncState getRequest();

  /** A flow of state changes for this request. */
  kotlinx.coroutines.flow.Flow<Level> getAllStates();

  /** The current state for this request. */
  Level getState();

  /** If the request is a {@link SyncState.SyncedState}, return it. Otherwise null. */
  SyncState.SyncedState getActiveRequest();

  /**
   * Holds the default body of getActiveRequest for implementers to delegate to.
   */
  abstract class RequestSourceDefaults {
    public static SyncState.SyncedState getActiveRequest(RequestSource source) {
      SyncState request = source.getRequest();
      // A request that is null or of any other SyncState type gives null.
      return request instanceof SyncState.SyncedState ? (SyncState.SyncedState) request : null;
    }
  }
}
