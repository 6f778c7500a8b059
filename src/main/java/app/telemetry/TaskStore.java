/*
 * Stores and queries job results in one table through RecordDao. modelMapper converts between
 * JobResultBase and StoredResult, and valuesMapper describes the table. Each method does its
 * database work inside synchronized(database), so stores that share one RecordDao object run their
 * calls one at a time. Lookups use task_id and task_name; deletions go by a list of ids or by age.
 */
package app.telemetry;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TaskStore implements TaskDataSource {
    public final RecordDao database;
    public final Converter2<StoredResult, JobResultBase> modelMapper;
    public final ElapsedClock time;
    public final TableEntity<StoredResult> valuesMapper;

    public TaskStore(RecordDao recordDao, Converter2<StoredResult, JobResultBase> converter2, TableEntity<StoredResult> tableEntity, ElapsedClock elapsedClock) {
        this.database = recordDao;
        this.modelMapper = converter2;
        this.valuesMapper = tableEntity;
        this.time = elapsedClock;
    }

    @Override
    public final List<String> getAllTaskIds() {
        List<String> taskIds;
        synchronized (this.database) {
            taskIds = this.database.selectAll(this.valuesMapper);
        }
        return taskIds;
    }

    @Override
    public final List<Long> getTaskIdsByName(String str) {
        List<Long> taskIds;
        synchronized (this.database) {
            // Matches rows whose task_name equals the argument and returns their distinct task
            // ids.
            taskIds = this.database.selectDistinctTaskIds(this.valuesMapper, kotlin.collections.CollectionsKt.listOf("task_name"), kotlin.collections.CollectionsKt.listOf(str));
        }
        return taskIds;
    }

    /**
     * Returns 1 after inserting a converted row, or -1 when convertBack gives null, in which case
     * nothing is written. The value is a status, not a row id.
     */
    @Override
    public final long insert(JobResultBase jobResultBase) {
        long j;
        synchronized (this.database) {
            StoredResult storedResult = this.modelMapper.convertBack(jobResultBase);
            if (storedResult != null) {
                ContentValues values = this.valuesMapper.toContentValues(storedResult);
                this.database.insert(this.valuesMapper, values);
                j = 1;
            } else {
                j = -1;
            }
        }
        return j;
    }

    @Override
    public final List<JobResultBase> getTasks(List<Long> list) {
        List<JobResultBase> taskResults;
        synchronized (this.database) {
            RecordDao recordDao = this.database;
            TableEntity<StoredResult> tableEntity = this.valuesMapper;
            // Builds two parallel lists, holding one task_id column and one decimal id string per
            // id. For example, ids [7, 9] give columns [task_id, task_id] and values ["7", "9"].
            ArrayList columns = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator<Long> iterator = list.iterator();
            while (iterator.hasNext()) {
                ((Number) iterator.next()).longValue();
                columns.add("task_id");
            }
            ArrayList values = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator<Long> valueIterator = list.iterator();
            while (valueIterator.hasNext()) {
                values.add(String.valueOf(valueIterator.next().longValue()));
            }
            Iterable rows = recordDao.selectWhere(tableEntity, columns, values);
            taskResults = new ArrayList();
            Iterator rowIterator = rows.iterator();
            while (rowIterator.hasNext()) {
                // Rows that the mapper turns into null are dropped, so the result can hold fewer
                // entries than the rows found.
                JobResultBase result = this.modelMapper.convert((StoredResult) rowIterator.next());
                if (result != null) {
                    taskResults.add(result);
                }
            }
        }
        return taskResults;
    }

    @Override
    public final boolean hasTask(long j, String str) {
        boolean found;
        synchronized (this.database) {
            found = true;
            // The task is found only when a row matches both the id, as decimal text, and the
            // exact name.
            List rows = this.database.selectWhere(this.valuesMapper, kotlin.collections.ArraysKt.asList(new String[]{"task_id", "task_name"}), kotlin.collections.ArraysKt.asList(new String[]{String.valueOf(j), str}));
            rows.size();
            if (rows.isEmpty()) {
                found = false;
            }
        }
        return found;
    }

    @Override
    public final int deleteTasks(List<Long> list) {
        int deleted;
        synchronized (this.database) {
            list.size();
            deleted = this.database.deleteByIds(this.valuesMapper, list);
        }
        return deleted;
    }

    @Override
    public final int deleteOlderThan(long j) {
        int deleted;
        synchronized (this.database) {
            RecordDao recordDao = this.database;
            TableEntity<StoredResult> tableEntity = this.valuesMapper;
            this.time.getClass();
            // The cutoff is the current wall-clock time minus j milliseconds. For example, a time
            // of 100,000 and a j of 30,000 give 70,000.
            deleted = recordDao.deleteOlderThan(tableEntity, System.currentTimeMillis() - j);
        }
        return deleted;
    }
}
