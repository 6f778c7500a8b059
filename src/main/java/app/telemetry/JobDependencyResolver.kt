package app.telemetry

/**
 * The logger a DependencyChecker is given; the checker keeps it and calls none of its members.
 */
class JobDependencyResolver
