package app.telemetry;

import java.util.List;

/**
 * add and remove report success as a boolean. clear takes an untyped argument.
 */
public interface Repository<T> {
    boolean add(T entity);

    List<T> getAll();

    boolean remove(T entity);

    void clear(Object entity);
}
