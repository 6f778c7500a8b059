/*
 * Converts job usage rows, which hold the generation and byte counts as strings, to and from typed
 * usage records; null maps to null in both directions.
 */
package app.telemetry;

public final class RecordMapper implements Converter2<JobUsageRow, UsageRecord> {
    @Override
    public final UsageRecord convert(JobUsageRow row) {
        if (row == null) {
            return null;
        }
        // Long.parseLong throws NumberFormatException on a blank or non-numeric column, and
        // Generation.valueOf throws IllegalArgumentException on an unknown name.
        return new UsageRecord(row.taskId, row.taskName, row.jobType, NetworkTypes.Generation.valueOf(row.networkGeneration), Long.parseLong(row.timeInMillis), row.networkType, row.connectionType, Long.parseLong(row.cellRxBytes), Long.parseLong(row.cellTxBytes), Long.parseLong(row.wifiRxBytes), Long.parseLong(row.wifiTxBytes), Long.parseLong(row.totalRxBytes), Long.parseLong(row.totalTxBytes), row.appState);
    }

    @Override
    public final JobUsageRow convertBack(UsageRecord dto) {
        if (dto == null) {
            return null;
        }
        // The generation is stored by its enum name and the numbers as decimal strings, so convert
        // can read them back; the row's first field is set to -1.
        return new JobUsageRow(-1L, dto.taskId, dto.taskName, dto.jobType, dto.networkGeneration.name(), String.valueOf(dto.timeInMillis), dto.networkType, dto.connectionType, String.valueOf(dto.cellRxBytes), String.valueOf(dto.cellTxBytes), String.valueOf(dto.wifiRxBytes), String.valueOf(dto.wifiTxBytes), String.valueOf(dto.totalRxBytes), String.valueOf(dto.totalTxBytes), dto.appState);
    }
}
