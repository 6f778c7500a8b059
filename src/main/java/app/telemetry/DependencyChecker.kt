package app.telemetry


/**
 * Checks whether optional classes are loadable before jobs that need them are run.
 */
class DependencyChecker(val logger: JobDependencyResolver) {

    fun isDependencyAvailable(dependency: SdkDependency): Boolean {
        try {
            // Loading by name avoids linking the dependency at compile time; a missing class shows
            // up as either error type below.
            Class.forName(dependency.className())
        } catch (e: ClassNotFoundException) {
            "ClassNotFoundException, Dependency is missing: ${dependency.className()}"
            return false
        } catch (e: NoClassDefFoundError) {
            "NoClassDefFoundError, Dependency is missing: ${dependency.className()}"
            return false
        }
        return true
    }

    fun areDependenciesAvailable(context: ExecutionContext): Boolean {
        context.jobs.forEach { task ->
            val dependencies = when (task.getTypeName()) {
                "VIDEO" -> listOf(SdkDependency.EXOPLAYER)
                else -> listOf()
            }

            // Returns false at the first missing dependency of any job; job names without an entry
            // need nothing.
            dependencies.forEach { dependency ->
                if (!isDependencyAvailable(dependency)) return false
            }
        }

        return true
    }
}
