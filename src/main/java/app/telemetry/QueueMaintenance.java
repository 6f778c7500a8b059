package app.telemetry;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Queue upkeep that works on the shared task list, locking on that list itself so callers holding
 * the same lock see a consistent queue.
 */
public final class QueueMaintenance {
    public static int failureCount = 0;

  public static void clearQueue()
  {
    LinkedList<NetworkTask> local_NetworkQ = NetworkQueue.tasks;
    // The lock is reentrant, so the nested block on the same list costs nothing; either lock alone
    // guards the clear.
    synchronized (local_NetworkQ)
    {
      synchronized (local_NetworkQ) {
        local_NetworkQ.clear();
      }
    }
  }

  /**
   * Returns false when nothing is running, so a null current tag never matches; a null argument
   * throws when a tag is set.
   */
  public static boolean isCurrentTag(String paramString)
  {
      String str = NetworkQueueExecutor.currentTag;
    return (str != null) && (paramString.equals(str));
  }

  // Drops any queued tasks with this tag and queues the new one, unless the tag is the one currently running
  public static boolean publishReplacing(Runnable paramRunnable, String paramString)
  {
    synchronized (NetworkQueue.tasks)
    {
      if (!isCurrentTag(paramString))
      {
        // Stale copies are removed before the new task goes in, so at most one task per tag stays
        // queued.
        eliminateByTag(paramString);
        NetworkQueue.enqueueNext(paramRunnable, paramString);
        return true;
      }
    }
    return false;
  }

  public static boolean publish(Runnable paramRunnable, String paramString)
  {
    int i = 0;
    // The counter and the queue change under one lock, so a publish cannot interleave with a
    // replace or clear.
    synchronized (NetworkQueue.tasks)
    {
      // After five rejected attempts the current tag is released and the queue is cleared
      if (failureCount >= 5)
      {
          NetworkQueueExecutor.currentTag = null;
        clearQueue();
      }
      // Publishing the tag that is running is refused and counted as a failure.
      if ((isCurrentTag(paramString)))
      {
        failureCount += 1;
      }
      else if (containsTag(paramString))
      {
        // A duplicate queued tag counts as a failure only while "_V" is not running.
        if (!(isVerifyingTagActive())) {
          failureCount += 1;
        }
      }
      else
      {
        // A successful enqueue resets the failure streak to zero.
        failureCount = 0;
        NetworkQueue.enqueue(paramRunnable, paramString);
        i = 1;
      }
    }
    return i != 0;
  }

  public static boolean isVerifyingTagActive() {

      String str = NetworkQueueExecutor.currentTag;
    return str != null && str.equals("_V");
  }

  /**
   * Scans the whole list and does not lock it; callers here hold the queue lock first.
   */
  public static boolean containsTag(String paramString)
  {
    boolean j = false;
    LinkedList<NetworkTask> local_NetworkQ = NetworkQueue.tasks;
    for (int i = 0; i < local_NetworkQ.size(); i++) {
      if (paramString.equals(local_NetworkQ.get(i).tag)) {
        j = true;
      }
    }
    return j;
  }

  public static void eliminateByTag(String paramString)
  {
    synchronized (NetworkQueue.tasks)
    {
      try
      {
        ArrayList<NetworkTask> localArrayList = new ArrayList<>();
        int i = 0;
        for (;;)
        {
          if (i >= NetworkQueue.tasks.size()) {
            break;
          }
          // Guards against the list emptying during the scan; returns without removing anything or
          // touching the current tag.
          if (NetworkQueue.tasks.size() == 0) {
            return;
          }
          NetworkTask networkTask =  NetworkQueue.tasks.get(i);
          // Null entries are collected too, so a removal also purges them.
          if ((networkTask == null) || (paramString.equals(networkTask.tag))) {
            localArrayList.add(networkTask);
          }
          i += 1;
        }
        // Removal happens after the scan so indexes stay valid while walking the list.
        NetworkQueue.tasks.removeAll(localArrayList);
        if (isCurrentTag(paramString))
        {
          boolean verifyingTagIsActive = isVerifyingTagActive();
          // The current tag is kept while it is "_V".
          if (!(verifyingTagIsActive)) {
              NetworkQueueExecutor.currentTag = null;
          }
        }
      }
      catch (Exception e)
      {
        Diagnostics.logMessage(LogLevel.WARNING.high, "TUNetworkQueue_Controller", "Error while removing Object from Q: size:" + NetworkQueue.tasks.size() + " tag:" + paramString, e);
      }
    }
  }
}
