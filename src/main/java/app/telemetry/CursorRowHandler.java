package app.telemetry;

import android.database.Cursor;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adds the task id of each row a DISTINCT task_id query hands it to the result list.
 */
public final class CursorRowHandler implements Function1<Cursor, Unit> {
    public final TableEntity<?> tableEntity;
    public final List result;

    public CursorRowHandler(TableEntity<?> tableEntity, List result) {
        this.tableEntity = tableEntity;
        this.result = result;
    }

    @Override
    public Unit invoke(Cursor cursor) {
        result.add(Long.valueOf(tableEntity.getLongColumn("task_id", cursor)));
        return Unit.INSTANCE;
    }
}
