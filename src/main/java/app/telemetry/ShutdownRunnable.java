/*
 * Shuts the app's runtime parts down in a fixed order: stop the monitor, reschedule stale tasks,
 * then cancel and remove each stored task from the dispatcher and reset the scheduler's trackers.
 * It then unregisters each listener entry under the registry lock, stops the watcher and posts a
 * stop task to each phone state controller.
 */
package app.telemetry;

import java.util.Iterator;

public final class ShutdownRunnable implements Command {
    public final ServiceLocator app;

    public ShutdownRunnable(ServiceLocator app) {
        this.app = app;
    }

    @Override
    public void run() {
        (this.app.getMonitor()).stop();

        TaskScheduler2 scheduler = (this.app).getTaskScheduler();
        // Runs before the cancel loop, so the tasks it reschedules are then cancelled and removed
        // along with the rest.
        scheduler.rescheduleStaleTasks(true);
        Iterator taskIterator = scheduler.taskRepository.getAll().iterator();

        while(taskIterator.hasNext()) {
            ExecutionContext context = (ExecutionContext)taskIterator.next();
            scheduler.jobDispatcher.cancel(context);
            scheduler.jobDispatcher.remove(context);
        }

        scheduler.taskTracker.reset();
        scheduler.statusReporter.reset();
        scheduler.dependencyResolver.clear();

        ListenerRegistry registry = (this.app).getListenerRegistry();
        // Unregistering happens under the registry's lock, so registrations made through that lock
        // cannot interleave with the sweep.
        synchronized (registry.lock) {
            Iterator entryIterator = registry.entries.iterator();

            while(entryIterator.hasNext()) {
                ListenerRegistry.Entry entry = (ListenerRegistry.Entry)entryIterator.next();
                registry.unregister(entry.key);
            }

            VoidResult unit = VoidResult.INSTANCE;
        }

        (this.app.getWatcher()).stop();

        for (PhoneStateController controller : this.app.getPhoneStateControllers()) {
            // The stop is posted to each controller's own dispatcher, so it runs later on that
            // dispatcher, not before run returns.
            controller.dispatcher.post(new ControllerStopTask(true, controller));
        }

    }
}
