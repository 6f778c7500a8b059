package app.telemetry;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which trigger conditions the scan sources last reported as met; a task's triggers pass
 * when all of them are met.
 */
public final class TriggerChecker {
    private final Set<ScanType> met = EnumSet.noneOf(ScanType.class);

    /** A source's report replaces what that source reported before. */
    public final synchronized void report(Collection<ScanType> sourceTypes, Collection<ScanType> nowMet) {
        met.removeAll(sourceTypes);
        met.addAll(nowMet);
    }

    public final synchronized boolean check(ExecutionContext task, List<ScanType> triggers) {
        return met.containsAll(triggers);
    }
}
