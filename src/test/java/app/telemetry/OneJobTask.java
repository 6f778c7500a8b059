package app.telemetry;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Test helper: a task of one job on a one-run schedule, run now through TaskScheduler3. */
final class OneJobTask {
    private OneJobTask() {
    }

    /** Background settings with every option at its default. */
    static BackgroundConfig config() {
        return new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false,
                0, false, false, false, false, false);
    }

    static ExecutionContext task(long id, String name, Context context, TaskDataSource store, BackgroundConfig config,
                                 BaseJob job) {
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, 0L, 1,
                -1L, -1L, 0L, 0L, 0, false, false, false);
        TaskSettings settings = new TaskSettings(new OperatorSource(context), new ElapsedClock(), -1, store,
                new ConnectivityInfo(), config);
        return new ExecutionContext(id, name, "http://127.0.0.1/results", schedule, Collections.singletonList(job),
                settings, false, new FlagProvider(), new ResultFactory());
    }

    /** Schedules the task to run now; the executor it runs on is returned already shut down. */
    static ExecutorService start(ExecutionContext task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new TaskScheduler3(executor, new ElapsedClock(), true).schedule(task, true);
        executor.shutdown();
        return executor;
    }

    /** Runs the task, waits up to 20 s for it to end and gives its state then. */
    static JobState run(ExecutionContext task) throws InterruptedException {
        assertTrue(start(task).awaitTermination(20, TimeUnit.SECONDS));
        return task.getState();
    }
}
