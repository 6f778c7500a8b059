package app.telemetry;

/**
 * The SDK's own errors for values its switches do not know.
 */
public final class Errors {
    private Errors() {
    }

    /** A type value outside the ones the code handles. */
    public static final class UnknownTestTypeException extends IllegalArgumentException {
        public UnknownTestTypeException() {
            super("Unknown type");
        }
    }
}
