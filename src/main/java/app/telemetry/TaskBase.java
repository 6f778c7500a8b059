/*
 * Base for tasks bound to a SessionController; each subclass decides through accepts which
 * execution contexts it handles.
 */
package app.telemetry;

public abstract class TaskBase extends ScanSourceBase{
    public final SessionController scheduler;

    public TaskBase(SessionController scheduler){
        this.scheduler = scheduler;
    }
    public abstract boolean accepts(ExecutionContext triggerPoint);
}
