package app.telemetry;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which trigger conditions the scan sources last reported as met, and asks the registered
 * conditions; a task's triggers pass when all of them are met.
 */
public final class TriggerChecker {
    private final Set<ScanType> met = EnumSet.noneOf(ScanType.class);
    public final CellRegistry conditions;

    public TriggerChecker() {
        this(null);
    }

    public TriggerChecker(CellRegistry conditions) {
        this.conditions = conditions;
    }

    /** A source's report replaces what that source reported before. */
    public final synchronized void report(Collection<ScanType> sourceTypes, Collection<ScanType> nowMet) {
        met.removeAll(sourceTypes);
        met.addAll(nowMet);
    }

    public final synchronized boolean check(ExecutionContext task, List<ScanType> triggers) {
        for (ScanType trigger : triggers) {
            if (!met.contains(trigger) && (conditions == null || !conditions.isSatisfied(task, trigger))) {
                return false;
            }
        }
        return true;
    }
}
