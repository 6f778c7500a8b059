/*
 * Declares one method for types that supply an Android IntentFilter.
 */
package app.telemetry;

import android.content.IntentFilter;

public interface IntentFilterProvider {
    IntentFilter getIntentFilter();
}
