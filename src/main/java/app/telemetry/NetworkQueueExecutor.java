/*
 * Runs queued network tasks one at a time on a single background thread. ensureWorkerRunning
 * starts the worker when the shared queue has work and currentTag is null. The worker polls
 * NetworkTaskQueue, holds each task's tag in currentTag while the task runs, and waits 500 ms
 * between tasks. Whenever the worker stops, currentTag is cleared so that a new worker can be
 * started.
 */
package app.telemetry;

import java.util.LinkedList;

public final class NetworkQueueExecutor {

    public static String currentTag;
    /**
     * A single shared Runnable; its run method is synchronized on the worker itself, so threads
     * started on it cannot process the queue at the same time.
     */
    public static QueueWorker worker = new QueueWorker();

    public static final class QueueWorker implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    // If Flags.enabled is false the worker returns at once, and the finally block
                    // still clears currentTag.
                    if (!Flags.enabled) {
                        return;
                    }
                    while (true) {
                        LinkedList<NetworkTask> queue = NetworkTaskQueue.queue;
                        if (queue.size() == 0) {
                            // The size is checked again under the class lock that
                            // ensureWorkerRunning holds. A caller that later finds a queued task
                            // and a null tag will start a new worker.
                            synchronized (NetworkQueueExecutor.class) {
                                if (queue.size() == 0) {
                                    NetworkQueueExecutor.currentTag = null;
                                    return;
                                }
                            }
                        }
                        if (!NetworkTaskQueue.enabled.get()) {
                            NetworkQueueExecutor.currentTag = null;
                            return;
                        }
                        NetworkTask task = NetworkTaskQueue.poll();
                        if (task == null) {
                            return;
                        }
                        NetworkQueueExecutor.currentTag = task.tag;
                        Diagnostics.logMessage(LogLevel.INFO.high, "TUNetworkQueueExecutor", "NETWORK Q: RUN " + NetworkQueueExecutor.currentTag, null);
                        Runnable runnable = task.runnable;
                        if (runnable != null) {
                            runnable.run();
                        }
                        // If more than six tasks are still queued after a run, the queue is
                        // cleared through QueueMaintenance.
                        if (queue.size() > 6) {
                            QueueMaintenance.clearQueue();
                        }
                        Logger.debug("TUNetworkQueueExecutor", "COMPLETED FOR: " + NetworkQueueExecutor.currentTag);
                        Thread.sleep(500L);
                    }
                } catch (Exception e) {
                    // Any exception ends this worker and clears the queue; the finally block then
                    // resets currentTag so that ensureWorkerRunning can start a new thread.
                    Diagnostics.logMessage(LogLevel.WARNING.high, "TUNetworkQueueExecutor", "Error while processing network object. " + e.getMessage(), e);
                    QueueMaintenance.clearQueue();
                } finally {
                    NetworkQueueExecutor.currentTag = null;
                }
            }
        }
    }

    public static synchronized void ensureWorkerRunning() {
        // With an empty queue no thread is started, and the tag is reset unless QueueMaintenance
        // reports its verifying tag as active.
        if (NetworkTaskQueue.queue.size() == 0) {
            if (!QueueMaintenance.isVerifyingTagActive()) {
                currentTag = null;
            }
            return;
        }
        // A non-null tag marks a worker thread as already started
        if (currentTag == null) {
            // The placeholder is set before the thread is created, and the worker replaces it with
            // each task's tag. If creating or starting the thread throws, the error is only
            // logged.
            currentTag = "temp";
            try {
                Thread thread = new Thread(worker);
                thread.setName("TUNetQ");
                thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
                thread.start();
            } catch (OutOfMemoryError e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUNetworkQueueExecutor", "OOM while creating NetQueue thread.", null);
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUNetworkQueueExecutor", "Exception while creating NetQueue thread.", e);
            } catch (InternalError e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUNetworkQueueExecutor", "InternalError while creating NetQueue thread.", null);
            }
        }
    }
}
