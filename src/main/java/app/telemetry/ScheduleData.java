/*
 * Immutable value describing one schedule: its type, delay, repeat period and spacing, repeat and
 * execution counts, the times it was added, started, last succeeded and is next due, and three
 * flags. Two paths build instances from a bitmask: the 11-argument constructor swaps masked
 * arguments for fixed values, and copy keeps masked fields from an existing schedule. equals and
 * hashCode cover all thirteen fields, so rebuilt instances compare equal. Both static defaults are
 * built at class load, DEFAULT_LIMITED_SCHEDULE from DEFAULT_SCHEDULE.
 */
package app.telemetry;

public final class ScheduleData{
    /**
     * One shared instance of the empty nested ScheduleMarker class.
     */
    public static final ScheduleData.ScheduleMarker MARKER_INSTANCE = new ScheduleData.ScheduleMarker();

    public ScheduleData() {
        // Mask 8191 sets all thirteen bits, giving FIXED_WINDOW, -1 for the added, starting,
        // last-success and next-run times, zero delays and counts, rescheduleForTriggers and
        // manualExecution false, and consentRequired true.
        this(null, 0L, 0L, 0, 0L, 0L, 0L, 0, false, false, 8191);
    }

    public ScheduleData(ScheduleConfig.ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired) {
        this.scheduleType = scheduleType;
        this.timeAddedInMillis = timeAddedInMillis;
        this.initialDelayInMillis = initialDelayInMillis;
        this.repeatPeriodInMillis = repeatPeriodInMillis;
        this.repeatCount = repeatCount;
        this.startingExecutionTime = startingExecutionTime;
        this.lastSuccessfulExecutionTime = lastSuccessfulExecutionTime;
        this.scheduleExecutionTime = scheduleExecutionTime;
        this. spacingDelayInMillis = spacingDelayInMillis;
        this.currentExecutionCount = currentExecutionCount;
        this.rescheduleForTriggers = rescheduleForTriggers;
        this.manualExecution = manualExecution;
        this.consentRequired = consentRequired;
    }

    // Each set bit in the mask replaces the matching argument with its default
    public ScheduleData(ScheduleConfig.ScheduleType scheduleType, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean manualExecution, boolean consentRequired, int mask) {
        // timeAddedInMillis and startingExecutionTime have no argument here: each is 0, or -1 when
        // bit 2 or bit 32 is set. rescheduleForTriggers is always false from this constructor,
        // whatever the mask. Without bit 1, a null scheduleType passes through unchanged.
        this(  (mask& 1) != 0 ? ScheduleConfig.ScheduleType.FIXED_WINDOW        :scheduleType,
        (mask& 2) != 0 ? -1L  :0L,
        (mask& 4) != 0 ? 0L   :initialDelayInMillis,
        (mask& 8) != 0 ? 0L   :repeatPeriodInMillis,
        (mask& 16) != 0 ? 0   :repeatCount,
        (mask& 32) != 0 ? -1L :0L,
        (mask&64) != 0 ? -1L :lastSuccessfulExecutionTime,
        (mask&128) != 0 ? -1L :scheduleExecutionTime,
        (mask& 256) != 0 ? 0L :spacingDelayInMillis,
        (mask& 512) != 0 ? 0   :currentExecutionCount,
        false,
        (mask& 2048) != 0 ? false  :manualExecution,
        (mask& 4096) != 0 ? true   :consentRequired );
    }



    @Override
    public boolean equals(Object other) {
        // Compares all thirteen fields; scheduleType uses ==, which suits enum constants and
        // treats two nulls as equal.
        if (this != other) {
            if (other instanceof ScheduleData) {
                ScheduleData that = (ScheduleData) other;
                if (this.scheduleType == that.scheduleType) {
                    if (this.timeAddedInMillis == that.timeAddedInMillis) {
                        if (this.initialDelayInMillis == that.initialDelayInMillis) {
                            if (this.repeatPeriodInMillis == that.repeatPeriodInMillis) {
                                if (this.repeatCount == that.repeatCount) {
                                    if (this.startingExecutionTime == that.startingExecutionTime) {
                                        if (this.lastSuccessfulExecutionTime == that.lastSuccessfulExecutionTime) {
                                            if (this.scheduleExecutionTime == that.scheduleExecutionTime) {
                                                if (this.spacingDelayInMillis == that.spacingDelayInMillis) {
                                                    if (this.currentExecutionCount == that.currentExecutionCount) {
                                                        if (this.rescheduleForTriggers == that.rescheduleForTriggers) {
                                                            if (this.manualExecution == that.manualExecution) {
                                                                if (this.consentRequired == that.consentRequired) {
                                                                    return true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null scheduleType hashes as 0, since equals accepts null types.
        int result = (scheduleType == null ? 0 : scheduleType.hashCode()) * 31;
        // The remaining fields are folded in with HashMix or HashMixInt, given 31, in the same
        // order that equals compares them.
        result = HashMix.mix(timeAddedInMillis, result, 31);
        result = HashMix.mix(initialDelayInMillis, result, 31);
        result = HashMix.mix(repeatPeriodInMillis, result, 31);
        result = HashMixInt.mix(repeatCount, result, 31);
        result = HashMix.mix(startingExecutionTime, result, 31);
        result = HashMix.mix(lastSuccessfulExecutionTime, result, 31);
        result = HashMix.mix(scheduleExecutionTime, result, 31);
        result = HashMix.mix(spacingDelayInMillis, result, 31);
        result = HashMixInt.mix(currentExecutionCount, result, 31);
        // Each boolean adds 1 or 0 before the multiply by 31; the last one is added without a
        // final multiply.
        result = (result + (rescheduleForTriggers ? 1 : 0)) * 31;
        result = (result + (manualExecution ? 1 : 0)) * 31;
        return result + (consentRequired ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Schedule(scheduleType=" + scheduleType + ", timeAddedInMillis=" + timeAddedInMillis + ", initialDelayInMillis=" + initialDelayInMillis + ", repeatPeriodInMillis=" + repeatPeriodInMillis + ", repeatCount=" + repeatCount + ", startingExecutionTime=" + startingExecutionTime + ", lastSuccessfulExecutionTime=" + lastSuccessfulExecutionTime + ", scheduleExecutionTime=" + scheduleExecutionTime + ", spacingDelayInMillis=" + spacingDelayInMillis + ", currentExecutionCount=" + currentExecutionCount + ", rescheduleForTriggers=" + rescheduleForTriggers + ", manualExecution=" + manualExecution + ", consentRequired=" + consentRequired + ")";
    }

    /**
     * Mask 2019 sets bits 1, 2, 32, 64, 128, 256, 512 and 1024, giving FIXED_WINDOW, -1 for the
     * added, starting, last-success and next-run times, 0 for the delays, spacing and counts, and
     * all three flags false. It differs from the no-argument constructor only in consentRequired.
     */
    public static final ScheduleData DEFAULT_SCHEDULE = new ScheduleData(  null,
            0L,
            0L,
            0,
            0L,
            0L,
            0L,
            0,
            false,
            false,
            2019
    );

    /**
     * Must stay below DEFAULT_SCHEDULE: static fields initialize in textual order, and copying
     * from a still-null DEFAULT_SCHEDULE would throw during class loading. Mask 6143 sets every
     * bit except 2048, so all fields come from DEFAULT_SCHEDULE except manualExecution, which
     * becomes true.
     */
    public static final ScheduleData DEFAULT_LIMITED_SCHEDULE = copy(DEFAULT_SCHEDULE,
            0L,    //timeAddedInMillis
            0L, //startingExecutionTime
            0L, //lastSuccessfulExecutionTime
            0L, //scheduleExecutionTime
            0,    //currentExecutionCount
            false, //rescheduleForTriggers
            true, //manualExecution
            false, //consentRequired
            6143
    );


    // Each set bit in the mask keeps the value from the given schedule
    public static ScheduleData copy(ScheduleData scheduleData,
                                              long timeAddedInMillis,
                                              long startingExecutionTime,
                                              long lastSuccessfulExecutionTime,
                                              long scheduleExecutionTime,
                                              int currentExecutionCount,
                                              boolean rescheduleForTriggers,
                                              boolean manualExecution,
                                              boolean consentRequired, int mask) {

        // Where a bit is clear, scheduleType becomes null and the initial delay, repeat period,
        // repeat count and spacing become 0, since no arguments exist for them; the other fields
        // take the matching argument. A null type makes ScheduleStrategySelector.select throw.
        return new ScheduleData( (   mask&1)!=0 ? scheduleData.scheduleType                                   : null,
                (   mask&2)!=0 ? scheduleData.timeAddedInMillis          :timeAddedInMillis,
                (   mask&4)!=0 ? scheduleData.initialDelayInMillis                                   :0,
                (   mask&8)!=0 ? scheduleData.repeatPeriodInMillis                                   :0,
                (  mask&16)!=0 ? scheduleData.repeatCount                                            :0,
                (  mask&32)!=0 ? scheduleData.startingExecutionTime      :startingExecutionTime,
                (  mask&64)!=0 ? scheduleData.lastSuccessfulExecutionTime:lastSuccessfulExecutionTime,
                (  mask&128)!=0? scheduleData.scheduleExecutionTime      :scheduleExecutionTime,
                ( mask&256)!=0 ? scheduleData. spacingDelayInMillis                          :0,
                (   mask&512)!=0 ? scheduleData.currentExecutionCount    :currentExecutionCount,
                (1024&mask)!=0 ? scheduleData.rescheduleForTriggers      :rescheduleForTriggers,
                (2048&mask)!=0 ? scheduleData.manualExecution            :manualExecution,
                (  4096&mask)!=0 ? scheduleData.consentRequired          :consentRequired);
    }


    /**
     * All fields are final; a changed schedule means a new instance, for example through copy.
     */
    public final ScheduleConfig.ScheduleType scheduleType;
    public final long timeAddedInMillis;
    public final long initialDelayInMillis;
    public final long repeatPeriodInMillis;
    public final int repeatCount;
    public final long startingExecutionTime;
    public final long lastSuccessfulExecutionTime;
    public final long scheduleExecutionTime;
    public final long spacingDelayInMillis;
    public final int currentExecutionCount;
    public final boolean rescheduleForTriggers;
    public final boolean manualExecution;
    public final boolean consentRequired;

    /**
     * Example: a 10,000 ms delay, a 5,000 ms period and repeatCount -1 make a schedule
     * short-lived; the static defaults have repeatCount 0 and are not.
     */
    public final boolean isShortLived() {
        return this.initialDelayInMillis < 30000L && this.repeatPeriodInMillis < 30000L && this.repeatCount == -1;
    }

    /**
     * Empty nested class with no members; MARKER_INSTANCE holds one instance of it.
     */
    public static final class ScheduleMarker {

    }
}
