package app.location;

import java.util.List;

/**
 * Data access for GhdRecord rows, queried by time or by string keys.
 */
public interface GhdDao {
    int countSince(long time);

    List<Long> idsOf(List<GhdRecord> list);

    int countUntil(long time);

    List<GhdRecord> entriesFor(List<String> strings);
}
