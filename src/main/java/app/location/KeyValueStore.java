package app.location;

/**
 * Persistent store; each put returns whether the write succeeded, and each boxed getter may return
 * null when no value is present.
 */
public interface KeyValueStore {
    RuntimeSettings getSession();

    boolean putInt2(int value);

    boolean putLong2(long value);

    boolean putValue(SettingValue value);

    boolean putBoolean2(boolean value);

    Long getLong2(Priority priority);

    Boolean getBoolean2();

    boolean putSession(RuntimeSettings session);

    DatabaseProvider getDatabase();

    boolean putLongFor(long value, Priority priority);

    Long getLastUpdate();

    Integer getInt2();
}
