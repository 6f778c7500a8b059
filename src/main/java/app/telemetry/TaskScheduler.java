/*
 * Debounces connectivity events per event type. dispatchTask cancels any pending future for the
 * event's type and submits a new job; the job sleeps, runs the TaskHandle registered for that type
 * if one is set, then clears that type's future field. Each type has its own future and handle
 * fields, so events of different types never cancel one another. Handles can be swapped through
 * the setters at any time, since the job reads its handle only after the sleep.
 */
package app.telemetry;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskScheduler {
    public final ThreadPoolExecutor executor;
    /**
     * The latest submitted job per event type; runTask sets it back to null when that job
     * finishes.
     */
    public Future<?> wifiToggleFuture;
    public Future<?> connectivityStateFuture;
    public Future<?> connectivityChangeFuture;
    public Future<?> cellularFuture;
    public Future<?> wifiConnectedFuture;
    /**
     * Handle run for each event type; a null handle makes that type's job do nothing after its
     * sleep.
     */
    public TaskHandle wifiToggleTask;
    public TaskHandle connectivityStateTask;
    public TaskHandle connectivityChangeTask;
    public TaskHandle cellularTask;
    public TaskHandle wifiConnectedTask;

    public TaskScheduler(ThreadPoolExecutor executor) {
        this.executor = executor;
    }


    /**
     * Cancels current, interrupting it if it is already running, then submits a fresh job. The
     * lambda returns null, which makes it a Callable that may throw runTask's checked
     * InterruptedException; a Runnable lambda could not.
     */
    public final Future<?> scheduleTask(ConnectivityEvent event, Future<?> current) {
        if (current != null) {
            current.cancel(true);
        }

        return executor.submit(() -> {
            runTask(event, this);
            return null;
        });
    }

    /**
     * A job cancelled during the four-second sleep leaves through InterruptedException before
     * touching any handle or field. Example: three WIFI_ON_OFF events one second apart cancel the
     * first two jobs mid-sleep, so the handle runs once, four seconds after the last event.
     */
    public static final void runTask(ConnectivityEvent event, TaskScheduler scheduler) throws InterruptedException {
        // Задержка, чтобы частые события одного типа объединялись в одну задачу
        Thread.sleep(4000);

        switch (event) {
            case WIFI_CONNECTED_STATE_UPDATED:
                if (scheduler.wifiConnectedTask != null) {
                    scheduler.wifiConnectedTask.execute();
                }
                break;
            case CELLULAR_CONNECTED_STATE_UPDATED:
                if (scheduler.cellularTask != null) {
                    scheduler.cellularTask.execute();
                }
                break;
            case CONNECTIVITY_CHANGE_UPDATED:
                if (scheduler.connectivityChangeTask != null) {
                    scheduler.connectivityChangeTask.execute();
                }
                break;
            case CONNECTIVITY_STATE_UPDATED:
                if (scheduler.connectivityStateTask != null) {
                    scheduler.connectivityStateTask.execute();
                }
                break;
            case WIFI_ON_OFF:
                if (scheduler.wifiToggleTask != null) {
                    scheduler.wifiToggleTask.execute();
                }
                break;
        }

        // Сброс Future после завершения
        switch (event) {
            case WIFI_CONNECTED_STATE_UPDATED:
                // Reached only when execute returns normally; if it throws, the field keeps the
                // finished future.
                scheduler.wifiConnectedFuture = null;
                break;
            case CELLULAR_CONNECTED_STATE_UPDATED:
                scheduler.cellularFuture = null;
                break;
            case CONNECTIVITY_CHANGE_UPDATED:
                scheduler.connectivityChangeFuture = null;
                break;
            case CONNECTIVITY_STATE_UPDATED:
                scheduler.connectivityStateFuture = null;
                break;
            case WIFI_ON_OFF:
                scheduler.wifiToggleFuture = null;
                break;
        }
    }

    /**
     * Call once per incoming event; an event type with no case here schedules nothing.
     */
    public final void dispatchTask(ConnectivityEvent event) {
        // Отмена предыдущей задачи для события и запуск новой с задержкой
        switch (event) {
            case WIFI_CONNECTED_STATE_UPDATED:
                wifiConnectedFuture = scheduleTask(event, wifiConnectedFuture);
                break;
            case CELLULAR_CONNECTED_STATE_UPDATED:
                cellularFuture = scheduleTask(event, cellularFuture);
                break;
            case CONNECTIVITY_CHANGE_UPDATED:
                connectivityChangeFuture = scheduleTask(event, connectivityChangeFuture);
                break;
            case CONNECTIVITY_STATE_UPDATED:
                connectivityStateFuture = scheduleTask(event, connectivityStateFuture);
                break;
            case WIFI_ON_OFF:
                wifiToggleFuture = scheduleTask(event, wifiToggleFuture);
                break;
        }
    }

    /**
     * Each setter stores the handle read by that type's next job to wake; setting null disables it
     * without cancelling a pending job.
     */
    public final void setCellularTask(TaskHandle task) {
        cellularTask = task;
    }

    public final void setConnectivityChangeTask(TaskHandle task) {
        connectivityChangeTask = task;
    }

    public final void setConnectivityStateTask(TaskHandle task) {
        connectivityStateTask = task;
    }

    public final void setWifiConnectedTask(TaskHandle task) {
        wifiConnectedTask = task;
    }

    public final void setWifiToggleTask(TaskHandle task) {
        wifiToggleTask = task;
    }
}
