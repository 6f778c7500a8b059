package app.telemetry;

/**
 * Holds the SDK's running instance once the SDK has started, for the parts that reach it
 * statically.
 */
public final class SdkHolder {
    public static final SdkHolder INSTANCE = new SdkHolder();
    public static volatile Object instance;
    public static volatile ServiceLocator serviceLocator;

    public Object getInstance() {
        return instance;
    }
}
