package app.telemetry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The sources (id and type) that have a task in flight; a second task from the same source is a
 * duplicate until the first ends.
 */
public final class DedupFilter {
    private final Set<String> inFlight = Collections.synchronizedSet(new HashSet<>());

    public final void begin(long sourceId, String sourceType) {
        inFlight.add(sourceType + ":" + sourceId);
    }

    public final void end(long sourceId, String sourceType) {
        inFlight.remove(sourceType + ":" + sourceId);
    }

    public final boolean isDuplicate(long sourceId, String sourceType) {
        return inFlight.contains(sourceType + ":" + sourceId);
    }
}
