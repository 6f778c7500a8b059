/*
 * Keeps pending network jobs in one static list shared by all callers, with every access
 * synchronized on that list. enqueue adds a job at the tail and push adds one at the head. Either
 * call starts the executor's worker only while enabled is true. poll hands out the head task,
 * again only while enabled, so while disabled, jobs build up and poll removes none of them.
 */
package app.telemetry;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkTaskQueue {
   public static final LinkedList<NetworkTask> queue = new LinkedList<>();
   public static AtomicBoolean enabled = new AtomicBoolean(true);

   public static void enqueue(Runnable job, String sessionId) {
      Logger.debug("TUNetworkQueue", "Adding to Queue " + sessionId);
      LinkedList<NetworkTask> tasks = queue;
      synchronized (tasks) {
         tasks.add(new NetworkTask(job, sessionId));
         // While disabled the task stays queued and no worker is started.
         if (enabled.get()) {
            NetworkQueueExecutor.ensureWorkerRunning();
         }
      }
   }

   public static void push(Runnable job, String sessionId) {
      Logger.debug("TUNetworkQueue", "Adding to Queue " + sessionId);
      LinkedList<NetworkTask> tasks = queue;
      synchronized (tasks) {
         // LinkedList.push inserts at the head, so this job comes before those already queued.
         tasks.push(new NetworkTask(job, sessionId));
         if (enabled.get()) {
            NetworkQueueExecutor.ensureWorkerRunning();
         }
      }
   }

   // Tasks are only handed out while the queue is enabled.
   public static NetworkTask poll() {
      try {
         LinkedList<NetworkTask> tasks = queue;
         synchronized (tasks) {
            if (tasks.isEmpty()) {
               return null;
            }

            if (enabled.get()) {
               // pop removes the head, the oldest enqueued task unless push placed one in front.
               return tasks.pop();
            }

            return null;
         }
      } catch (Exception e) {
         // Errors are logged and reported like an empty queue, by returning null.
         Diagnostics.logMessage(LogLevel.WARNING.low, "TUNetworkQueue", "Error retrieve first element from queue:", e);
         return null;
      }
   }
}
