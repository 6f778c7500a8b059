/*
 * GhdDao that keeps no data. Deletes report zero rows affected, and inserts and lookups return
 * empty lists, so callers can run without a database.
 */
package app.location;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoOpGhdDao implements GhdDao {

    @Override
    public int deleteOlderThan(final long cutoffTimestamp) {
        return 0;
    }

    @Override
    public int deleteExcess(final long maxRows) {
        return 0;
    }

    @Override
    public List<Long> insertAll(final List<GhdRecord> records) {
        return CollectionsKt.emptyList();
    }

    @Override
    public List<GhdRecord> findByGateways(final List<String> gateways) {
        return CollectionsKt.emptyList();
    }
}
