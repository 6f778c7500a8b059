package app.location;

import android.location.Location;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Job;

/**
 * Lifecycle and status contract for a location tracker.
 */
public interface LocationTracker {
  Object refresh(Continuation<? super result.VoidResult> continuation);
  Object start(Continuation<? super result.VoidResult> continuation);
  /**
   * Starts tracking and returns its Job.
   */
  Job launch(Cancelable launcher);
  Object onLocationUpdate(Location location, Continuation<? super result.VoidResult> continuation);
  Object stop(Continuation<? super result.VoidResult> continuation);

  /**
   * The current settings of the tracker.
   */
  RuntimeSettings getState();
}
