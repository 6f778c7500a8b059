package app.location;

import android.location.Location;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Job;

/**
 * Lifecycle and status contract for a location tracker.
 */
public interface LocationTracker {
  Object refresh(Continuation<? super kotlin.Unit> continuation);
  Object start(Continuation<? super kotlin.Unit> continuation);
  /**
   * Starts tracking and returns its Job.
   */
  Job launch(Cancelable launcher);
  Object onLocationUpdate(Location location, Continuation<? super kotlin.Unit> continuation);
  Object stop(Continuation<? super kotlin.Unit> continuation);

  /**
   * The current settings of the tracker.
   */
  RuntimeSettings getState();
}
