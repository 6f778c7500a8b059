package app.telemetry;

/**
 * Names the class that serves an optional library, when the library is present.
 */
public final class ServiceFlags {
    public final DependencyChecker checker;

    public ServiceFlags(DependencyChecker checker) {
        this.checker = checker;
    }

    /** The dependency's class name, or null when it cannot be loaded. */
    public String getServiceName(SdkDependency dependency) {
        return checker.isDependencyAvailable(dependency) ? dependency.className() : null;
    }
}
