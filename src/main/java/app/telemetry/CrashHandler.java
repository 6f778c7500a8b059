/*
 * Logs uncaught exceptions through one shared handler and stops automated collection for certain
 * failures.
 */
package app.telemetry;

import com.cyleren.sdk.framework.AutomatedCollection;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;

    /**
     * Creates the handler on the first call and returns that same object on later calls.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        StringBuilder message = MessageBuilder.start("Uncaught Exception in thread: ");
        message.append(thread.getName());
        Logger.logException("ExceptionHandler", message.toString(), th);
        // Stops collection when a thread whose name contains TUSdk crashes and the flag is set, or
        // on OutOfMemoryError or AbstractMethodError from any thread. The exception is not passed
        // to any other handler.
        if ((thread.getName().contains("TUSdk") && Flags.stopOnSdkThreadCrash) || th instanceof OutOfMemoryError || th instanceof AbstractMethodError) {
            AutomatedCollection.stop(false, true, true, true);
        }
    }
}
