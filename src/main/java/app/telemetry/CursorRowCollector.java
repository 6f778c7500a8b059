package app.telemetry;

import android.database.Cursor;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adds the task name of each row a DISTINCT task_name query hands it to the result list.
 */
public final class CursorRowCollector implements Function1<Cursor, Unit> {
    public final TableEntity<?> tableEntity;
    public final List result;

    public CursorRowCollector(TableEntity<?> tableEntity, List result) {
        this.tableEntity = tableEntity;
        this.result = result;
    }

    @Override
    public Unit invoke(Cursor cursor) {
        result.add(tableEntity.getStringColumn("task_name", cursor));
        return Unit.INSTANCE;
    }
}
