/*
 * Inert LocationTracker built only from a name. Every collaborator it holds is a do-nothing
 * implementation. Lifecycle and update methods return Unit at once without suspending, launch
 * returns a fresh unattached Job, and getState returns the default settings captured at
 * construction. The nested classes supply the empty parts: a store whose writes report false and
 * whose reads return null, a tracking controller whose flows emit nothing, and a checker that
 * refuses every check.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Job;

public final class LocationSourceImpl implements LocationTracker {
    /**
     * These fields are set once in the constructor. No method shown here reads them except getName
     * and getState.
     */
    private final LocationConsumer cache;
    private final String name;
    private final KeyValueStore pending;
    private final GtApi remote;
    private final SettingsChecker filter;
    private final RuntimeSettings state;
    private final TrackingController source;

    public LocationSourceImpl(String name) {
        this.name = name;
        this.cache = new RecentLocationTracker();
        this.pending = new NullSessionCallbacks();
        // Each remote call returns an ApiFailure at once instead of suspending. The failure
        // carries an IllegalStateException whose message is this source's name.
        this.remote = new GtApi() {
            @Override
            public Object fetchSettings(Continuation<? super ApiResult> continuation) {
                return new ApiResult.ApiFailure(new IllegalStateException(LocationSourceImpl.this.getName()));
            }

            @Override
            public Object fetchPostalCodes(String geohash, Continuation<? super ApiResult> continuation) {
                return new ApiResult.ApiFailure(new IllegalStateException(LocationSourceImpl.this.getName()));
            }

            @Override
            public Object submitGt(GtRequest gtRequest, DnsPreference dnsPreference, Continuation<? super ApiResult> continuation) {
                return new ApiResult.ApiFailure(new IllegalStateException(LocationSourceImpl.this.getName()));
            }
        };
        // Captured once at construction from RuntimeSettings.DEFAULT.
        this.state = RuntimeSettings.DEFAULT.get();
        this.filter = new RejectingRequestFilter();
        this.source = new NullLocationSource();
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public RuntimeSettings getState() {
        return this.state;
    }

    @Override
    public Job launch(Cancelable service) {
        // Returns a new active Job with no parent. It is not tied to service, which is ignored.
        return kotlinx.coroutines.JobKt.Job((kotlinx.coroutines.Job) null);
    }

    @Override
    public Object onLocationUpdate(Location location, Continuation<? super kotlin.Unit> $completion) {
        // Returning Unit directly completes the suspend call without suspending. The location is
        // discarded.
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object refresh(Continuation<? super kotlin.Unit> $completion) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object start(Continuation<? super kotlin.Unit> $completion) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object stop(Continuation<? super kotlin.Unit> $completion) {
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Key-value store whose writes all return false and whose getters all return null. The
     * exception is getDatabase, which returns the DefaultDatabaseProvider created along with the
     * store.
     */
    public static final class NullSessionCallbacks implements KeyValueStore {
        private final DatabaseProvider holder = new DefaultDatabaseProvider();

        @Override
        public boolean putLongFor(long value, Priority priority) {
            return false;
        }

        @Override
        public boolean putSession(RuntimeSettings runtimeSettings) {
            return false;
        }

        @Override
        public boolean putValue(SettingValue settingValue) {
            return false;
        }

        @Override
        public boolean putBoolean2(boolean b) {
            return false;
        }

        @Override
        public boolean putInt2(int i) {
            return false;
        }

        @Override
        public boolean putLong2(long value) {
            return false;
        }

        @Override
        public DatabaseProvider getDatabase() {
            return holder;
        }

        @Override
        public RuntimeSettings getSession() {
            return null;
        }

        @Override
        public Boolean getBoolean2() {
            return null;
        }

        @Override
        public Long getLong2(Priority priority) {
            return null;
        }

        @Override
        public Long getLastUpdate() {
            return null;
        }

        @Override
        public Integer getInt2() {
            return null;
        }
    }

    public static final class NullLocationSource implements TrackingController {
        @Override
        public GtRequest createRequest(Location location, Level fallback, SyncState syncState, String label) {
            // Builds a request with Double.MAX_VALUE for both coordinates, which is outside any
            // valid latitude or longitude. The rest is the high level rank, the failed sync value,
            // the caller's label and an empty last field. location, fallback and syncState are
            // ignored.
            return new GtRequest(Double.MAX_VALUE, Double.MAX_VALUE, Level.HighLevel.INSTANCE.getRank(), SyncState.FailedState.INSTANCE.getValue(), label, "");
        }

        @Override
        public SyncState syncState() {
            return SyncState.FailedState.INSTANCE;
        }

        @Override
        public Level currentLevel() {
            return Level.HighLevel.INSTANCE;
        }

        @Override
        public kotlinx.coroutines.flow.Flow<Level> observeLevels() {
            // Each observe method returns an empty flow, which completes at once without emitting.
            return kotlinx.coroutines.flow.FlowKt.emptyFlow();
        }

        @Override
        public kotlinx.coroutines.flow.Flow<GtRequest> observeRequests() {
            return kotlinx.coroutines.flow.FlowKt.emptyFlow();
        }

        @Override
        public kotlinx.coroutines.flow.Flow<List<Location>> observeLocations(LocationRequestConfig gtSpot) {
            return kotlinx.coroutines.flow.FlowKt.emptyFlow();
        }

        @Override
        public Object request(Priority request, Continuation<? super GtRequest> $completion) {
            // Delegates to the interface's default implementation and passes this controller to
            // it.
            return TrackingController.DefaultImpls.request(this, request, $completion);
        }

        @Override
        public Object fetchRemote(Priority request, SyncState refresh, Continuation<? super GtRequest> $completion) {
            // Returning null completes the suspend call with a null result rather than suspending,
            // and the same holds for resolveName.
            return null;
        }

        @Override
        public Object resolveName(Location location, Continuation<? super String> $completion) {
            return null;
        }

        @Override
        public Object initialize(Context context, Continuation<? super kotlin.Unit> $completion) {
            // initialize and release do nothing and complete immediately.
            return kotlin.Unit.INSTANCE;
        }

        @Override
        public Object release(Context context, Continuation<? super kotlin.Unit> $completion) {
            return kotlin.Unit.INSTANCE;
        }

        @Override
        public kotlinx.coroutines.flow.Flow<GtRequest> observeActive() {
            return kotlinx.coroutines.flow.FlowKt.emptyFlow();
        }

        @Override
        public kotlinx.coroutines.flow.Flow<GtRequest> observeRemote() {
            return kotlinx.coroutines.flow.FlowKt.emptyFlow();
        }

        @Override
        public SyncState.SyncedState syncedState() {
            return TrackingController.DefaultImpls.syncedState(this);
        }
    }

    /**
     * Returns false from every check, whatever the arguments.
     */
    public static final class RejectingRequestFilter implements SettingsChecker {
        @Override
        public boolean canRefresh() {
            return false;
        }

        @Override
        public boolean resetWindow() {
            return false;
        }

        @Override
        public boolean canRunNow() {
            return false;
        }

        @Override
        public boolean shouldRequest(Priority request, SyncState refresh) {
            return false;
        }
    }
}
