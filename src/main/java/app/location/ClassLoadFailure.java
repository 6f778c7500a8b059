/*
 * Wraps a ClassNotFoundException as the cause of a reflective-operation failure.
 */
package app.location;

public final class ClassLoadFailure extends ReflectiveOperationException {

    public ClassLoadFailure(final ClassNotFoundException cause) {
        super(cause);
    }
}
