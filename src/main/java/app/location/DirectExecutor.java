package app.location;

import java.util.concurrent.Executor;

/**
 * Runs each command synchronously on the calling thread.
 */
public final class DirectExecutor implements Executor {
  public static final DirectExecutor instance = new DirectExecutor();
  @Override
  public void execute(Runnable command) {
    // Runs on the caller's thread, so an exception from the command reaches the caller.
    command.run();
  }

  private DirectExecutor() {}
}
