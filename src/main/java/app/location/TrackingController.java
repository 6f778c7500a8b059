package app.location;

import android.content.Context;
import android.location.Location;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Where a tracker's records come from: the fix, its level and sync state, and the request built
 * from them.
 */
public interface TrackingController {
    GtRequest createRequest(Location location, Level fallback, SyncState syncState, String label);

    SyncState syncState();

    Level currentLevel();

    Flow<Level> observeLevels();

    Flow<GtRequest> observeRequests();

    Flow<List<Location>> observeLocations(LocationRequestConfig config);

    Object request(Priority request, Continuation<? super GtRequest> continuation);

    Object fetchRemote(Priority request, SyncState refresh, Continuation<? super GtRequest> continuation);

    Object resolveName(Location location, Continuation<? super String> continuation);

    Object initialize(Context context, Continuation<? super Unit> continuation);

    Object release(Context context, Continuation<? super Unit> continuation);

    Flow<GtRequest> observeActive();

    Flow<GtRequest> observeRemote();

    SyncState.SyncedState syncedState();

    /**
     * Default bodies for implementers to delegate to.
     */
    abstract class DefaultImpls {
        /** Fetches a request in the controller's current sync state. */
        public static Object request(TrackingController controller, Priority request, Continuation<? super GtRequest> continuation) {
            return controller.fetchRemote(request, controller.syncState(), continuation);
        }

        /** The current sync state when it is the synced one, else null. */
        public static SyncState.SyncedState syncedState(TrackingController controller) {
            SyncState state = controller.syncState();
            return state instanceof SyncState.SyncedState ? (SyncState.SyncedState) state : null;
        }
    }
}
