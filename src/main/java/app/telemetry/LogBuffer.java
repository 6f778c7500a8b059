package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * Log rows kept in memory until LogManager hands them to a writer task; drain empties the buffer
 * and gives the writer the rows in the order they came.
 */
public final class LogBuffer {
    private final List<String> rows = new ArrayList<>();

    public synchronized void append(String row) {
        rows.add(row);
    }

    public synchronized List<String> drain() {
        List<String> drained = new ArrayList<>(rows);
        rows.clear();
        return drained;
    }
}
