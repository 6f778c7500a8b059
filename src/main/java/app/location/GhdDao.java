/*
 * Declares a bulk insert, a lookup and two delete operations over GhdRecord rows.
 */
package app.location;

import java.util.List;

public interface GhdDao {
    int deleteOlderThan(long cutoffTimestamp);

    List<Long> insertAll(List<GhdRecord> records);

    int deleteExcess(long maxRows);

    List<GhdRecord> findByGateways(List<String> gateways);
}
