/*
 * Pulls Location fixes out of Play services LocationResult objects and broadcast Intents, and
 * keeps only usable ones. A fix is valid when it is not at exactly 0,0, is not a mock, has an
 * accuracy within the current threshold, and is younger than the current maximum age. Both limits
 * are read from GeoTruthManager's state on every check and fall back to 1000 and 180000 if that
 * read throws. Intent parsing collects fixes from several extras and filters them by the same
 * rule. The listener and callback factories adapt platform callbacks to Kotlin functions.
 */
package app.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class LocationUtils {
    /**
     * Rounds to two decimal places. Math.rint rounds exact .5 ties to the even neighbour: 0.125 *
     * 100 = 12.5 becomes 12, giving 0.12.
     */
    public static final double roundToCentis(double value) {
        return Math.rint(value * 100.0) / 100.0;
    }

    /**
     * Any Throwable while reading the manager's state is caught and replaced by 1000. The Result
     * wrapper only marks that case.
     */
    public static final float getAccuracyThreshold() {
        Object result;
        try {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            result = (Float.valueOf(GeoTruthManager.Companion.getInstance().getState().getAccuracyThreshold()));
        } catch (Throwable t) {
            result = (kotlin.ResultKt.createFailure(t));
        }
        if (result instanceof kotlin.Result.Failure) {
            result = Float.valueOf(1000.0f);
        }
        return ((Number) result).floatValue();
    }

    /**
     * Keeps the fix with the largest getTime. On equal times the earlier one in list order stays,
     * because only a strictly later time replaces it. Returns null when the Intent yields no valid
     * fixes.
     */
    public static final Location getLatestLocation(Intent intent) {
        Iterator<Location> iterator = getLocationsFromIntent(intent).iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Object max = iterator.next();
        if (iterator.hasNext()) {
            long latestTime = ((Location) max).getTime();
            do {
                Object next = iterator.next();
                long time = ((Location) next).getTime();
                if (latestTime < time) {
                    max = next;
                    latestTime = time;
                }
            } while (iterator.hasNext());
        }
        return (Location) max;
    }

    /**
     * Each batch is validated first, and the function runs only when at least one fix is left, so
     * it is never called with an empty list.
     */
    public static final LocationCallback locationCallback(final Function1<? super List<? extends Location>, kotlin.Unit> onLocations) {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                List<Location> locations = extractLocations(result);
                if (!locations.isEmpty()) {
                    onLocations.invoke(locations);
                }
            }
        };
    }

    /**
     * A null result becomes an empty list, and null entries are dropped before validation.
     */
    public static final List<Location> extractLocations(LocationResult locationResult) {
        if (locationResult == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        return filterValid(kotlin.collections.CollectionsKt.filterNotNull(locationResult.getLocations()));
    }

    /**
     * Builds a new list, in input order, holding only the fixes that pass isValid. The input list
     * is left unchanged.
     */
    public static final List<Location> filterValid(List<? extends Location> locations) {
        ArrayList<Location> valid = new ArrayList<>();
        Iterator<? extends Location> iterator = locations.iterator();
        while (iterator.hasNext()) {
            Location location = validOrNull(iterator.next());
            if (location != null) {
                valid.add(location);
            }
        }
        return valid;
    }

    public static final boolean isInaccurate(Location location, float threshold) {
        return !isAccurate(location, threshold);
    }

    public static final boolean isStale(Location location, long maxAge) {
        return !isFresh(location, maxAge);
    }

    /**
     * Same pattern as getAccuracyThreshold, but a failed read falls back to 180000 ms.
     */
    public static final long getMaxAge() {
        Object result;
        try {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            result = (Long.valueOf(GeoTruthManager.Companion.getInstance().getState().getMaxAgeMillis()));
        } catch (Throwable t) {
            result = (kotlin.ResultKt.createFailure(t));
        }
        if (result instanceof kotlin.Result.Failure) {
            result = Long.valueOf(180000L);
        }
        return ((Number) result).longValue();
    }

    /**
     * Only onLocationChanged forwards to the function. The provider and status callbacks do
     * nothing.
     */
    public static final LocationListener locationListener(final Function1<? super Location, kotlin.Unit> onLocation) {
        return new LocationListener() {
            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                onLocation.invoke(location);
            }
        };
    }

    /**
     * A fix without accuracy gives null, which isAccurate treats as inaccurate.
     */
    public static final Float getAccuracyOrNull(Location location) {
        return location.hasAccuracy() ? Float.valueOf(location.getAccuracy()) : null;
    }

    /**
     * Collects from three sources in order: a LocationResult, the locations array on S and later,
     * then the single location extra. The combined list is filtered again, so fixes from the
     * LocationResult are validated twice.
     */
    public static final List<Location> getLocationsFromIntent(Intent intent) {
        ArrayList arrayList = new ArrayList();
        if (LocationResult.hasResult(intent)) {
            kotlin.collections.CollectionsKt.addAll(arrayList, extractLocations(LocationResult.extractResult(intent)));
        }
        if (BuildChecks.isSOrLater() && intent.hasExtra("locations")) {
            Parcelable[] parcelableArray;
            // Tiramisu and later use the typed getter; earlier versions use the untyped one.
            if (BuildChecks.isTiramisuOrLater()) {
                parcelableArray = intent.getParcelableArrayExtra("locations", Location.class);
            } else {
                parcelableArray = intent.getParcelableArrayExtra("locations");
                // A null from the getter fails the instanceof check, so the add below falls back
                // to an empty array.
                if (!(parcelableArray instanceof Parcelable[])) {
                    parcelableArray = null;
                }
            }
            kotlin.collections.CollectionsKt.addAll(arrayList, parcelableArray == null ? new Location[0] : parcelableArray);
        }
        if (intent.hasExtra("location")) {
            kotlin.collections.CollectionsKt.addAll(arrayList, kotlin.collections.CollectionsKt.listOfNotNull(BuildChecks.isTiramisuOrLater() ? intent.getParcelableExtra("location", Location.class) : intent.getParcelableExtra("location")));
        }
        return filterValid(kotlin.collections.CollectionsKt.toList(arrayList));
    }

    public static final boolean isAccurate(Location location, float threshold) {
        Float accuracy = getAccuracyOrNull(location);
        // The bound is inclusive: with a threshold of 1000, an accuracy of exactly 1000 counts as
        // accurate.
        return accuracy != null && accuracy <= threshold;
    }

    public static final boolean isFresh(Location location, long maxAge) {
        // Age is the current wall-clock time minus the fix's time, in ms. A fix timestamped in the
        // future has a negative age and counts as fresh.
        return TimeUtils.elapsedSince$default(location.getTime(), 0L, 1, null) < maxAge;
    }

    public static final double roundedLatitude(Location location) {
        return roundToCentis(location.getLatitude());
    }

    public static final Location freshOrNull(Location location, long maxAge) {
        location = validOrNull(location);
        // Validity already checks freshness against the configured maximum age, and this also
        // applies the caller's maxAge, so the stricter of the two wins.
        return (location == null || TimeUtils.elapsedSince$default(location.getTime(), 0L, 1, null) >= maxAge) ? null : location;
    }

    public static final double roundedLongitude(Location location) {
        return roundToCentis(location.getLongitude());
    }

    /**
     * The checks short-circuit in this order: zero point, mock, accuracy, age. Example: a real fix
     * with accuracy 25 and age 60000 ms, against the defaults 1000 and 180000, passes every check
     * and is valid.
     */
    public static final boolean isInvalid(Location location) {
        if (!isZeroPoint(location)) {
            if (!isMock(location)) {
                if (!isInaccurate(location, getAccuracyThreshold())) {
                    return isStale(location, getMaxAge());
                }
            }
        }
        return true;
    }

    public static final boolean isMock(Location location) {
        if (BuildChecks.isSOrLater()) {
            return location.isMock();
        }
        // Before S, this uses isFromMockProvider behind BuildChecks.isAlwaysTrue. If that returns
        // false, no fix is treated as a mock.
        return BuildChecks.isAlwaysTrue() ? location.isFromMockProvider() : false;
    }

    public static final boolean isValid(Location location) {
        return !isInvalid(location);
    }

    public static final boolean isZeroPoint(Location location) {
        // Only exact zero for both coordinates matches. Since 0.0 == -0.0 in Java, negative zero
        // matches too.
        return location.getLatitude() == 0.0 && location.getLongitude() == 0.0;
    }

    public static final Location validOrNull(Location location) {
        return isValid(location) ? location : null;
    }
}
