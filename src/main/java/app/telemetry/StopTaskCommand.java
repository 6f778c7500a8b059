package app.telemetry;

import java.util.Iterator;

/**
 * Stops the registered task whose id matches. If no task matches, it does nothing.
 */
public final class StopTaskCommand implements Command {
   public final ServiceLocator taskHost;
   public final long taskId;

   public StopTaskCommand(ServiceLocator taskHost, long taskId) {
      this.taskHost = taskHost;
      this.taskId = taskId;
   }

   @Override
   public void run() {
      StringBuilder message = new StringBuilder();
      message.append("Running StopTaskCommand for task: ");
      message.append(this.taskId);
      Iterator iterator = SdkHolder.serviceLocator.getTaskScheduler().getTaskRepository().getAll().iterator();

      ExecutionContext candidate;
      // The loop exits on the first id match or when the list is exhausted; it always returns
      // after one candidate.
      while(true) {
         if(iterator.hasNext()) {
            candidate = (ExecutionContext)iterator.next();
            if(candidate.getId() != this.taskId) {
               continue;
            }
         } else {
            candidate = null;
         }

         ExecutionContext task = candidate;
         if(task != null) {
            TaskScheduler2 scheduler = this.taskHost.getTaskScheduler();
            scheduler.getClass();
            // The task is marked stopped before it is removed from the dispatcher, and its current
            // job is cleared last.
            task.refresh();
            task.setStopped(true);
            task.refresh();
            scheduler.getJobDispatcher().remove(task);
            task.setCurrentJob(null);
         }

         return;
      }
   }
}
