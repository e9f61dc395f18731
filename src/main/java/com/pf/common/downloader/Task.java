/*
 * Base for one download task: a Runnable queued on the pool and also a future of the target File,
 * forwarding to an internal SettableFuture. run holds the task's lock, switches the Android thread
 * priority for the run, then calls onStart and download. Success or the finished abort sets the
 * file as the result, and any other error sets the failure. Pause, stop and already-done leave the
 * result unset, so the task can run again, and subclasses call checkAbort during download to
 * honour those requests.
 */
package com.pf.common.downloader;

import android.os.Process;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.check.Checks;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

abstract class Task
  extends ForwardingListenableFuture<File>
  implements Runnable
{
  private final SettableFuture<File> result;
  private final Object lock;
  /**
   * Set once when the class loads; getOrder measures each task's creation time from it.
   */
  private static final long startNanos;
  private final long createdNanos;
  private final Object key;
  private final URI downloadUri;
  private final File downloadTarget;
  private final Priority priority;
  private int threadPriority;
  private volatile boolean pauseRequested;
  private volatile boolean paused;
  private volatile boolean stopRequested;
  private volatile double progress;
  
  static
  {
    startNanos = System.nanoTime();
  }
  
  private static final class AbortByFinishedException
    extends Task.AbortException
  {}
  
  /**
   * Control-flow signals thrown from inside download; runWithPriority catches each subclass before
   * its general Throwable branch, so none is reported as a failure.
   */
  static class AbortException
    extends RuntimeException
  {}
  
  private static final class AbortByPausedException
    extends Task.AbortException
  {}
  
  private static final class AbortByStoppedException
    extends Task.AbortException
  {}
  
  private static final class AbortByDoneException
    extends Task.AbortException
  {}
  
  static class TaskBuilder
  {
    /**
     * Shared fallback, so every task built without a key gets this same key.
     */
    private static final Object defaultKey = new Object();
    private final URI downloadUri;
    private final File downloadTarget;
    private Object key = defaultKey;
    private Priority priority = Priority.FOREGROUND;
    private int threadPriority = 0;
    
    TaskBuilder(URI downloadUri, File downloadTarget)
    {
      this.downloadUri = Checks.requireNonNull(downloadUri, "downloadUri == null");
      this.downloadTarget = Checks.requireNonNull(downloadTarget, "downloadTarget == null");
    }
    
    final TaskBuilder setKey(Object key)
    {
      this.key = (key == null ? defaultKey : key);
      return this;
    }
    
    final TaskBuilder setPriority(Priority priority)
    {
      this.priority = Checks.requireNonNull(priority, "priority == null");
      return this;
    }
    
    public TaskBuilder setThreadPriority(int threadPriority)
    {
      this.threadPriority = threadPriority;
      return this;
    }
  }
  
  Task(TaskBuilder builder)
  {
    this.createdNanos = System.nanoTime();
    this.result = SettableFuture.create();
    this.lock = new Object();
    this.key = builder.key;
    this.downloadUri = builder.downloadUri;
    this.downloadTarget = builder.downloadTarget;
    this.priority = builder.priority;
    this.threadPriority = builder.threadPriority;
  }
  
  @Override
  public final synchronized void run()
  {
    // Holding lock for the whole run lets waitForLock block until the run ends.
    synchronized (this.lock)
    {
      runWithPriority();
    }
  }
  
  private final void runWithPriority()
  {
    // A finished, failed or cancelled task is not run again.
    if (isDone()) {
      return;
    }
    // Thread priority is per thread, so the pool thread's own priority is restored in finally
    // before it takes the next task.
    int originalPriority = Process.getThreadPriority(Process.myTid());
    if (originalPriority != this.threadPriority)
    {
      Log.debug("Task", "Change thread priority to " + this.threadPriority);
      Process.setThreadPriority(this.threadPriority);
    }
    System.nanoTime();
    
    // Clears flags from the previous run, so a pause or stop requested before this run begins is
    // dropped.
    resetFlags();
    try
    {
      onStart();
      download(this.downloadUri, this.downloadTarget);
      this.result.set(this.downloadTarget);
    }
    catch (AbortByDoneException e)
    {
      Log.debug("Task", "Task already done. key=" + this.key);
    }
    catch (AbortByPausedException e)
    {
      Log.debug("Task", "Task paused. key=" + this.key);
      // The result stays unset, so the future remains pending and wasPaused reports true until the
      // task runs again.
      this.paused = true;
    }
    catch (AbortByStoppedException e)
    {
      Log.debug("Task", "Task stopped. key=" + this.key);
    }
    catch (AbortByFinishedException e)
    {
      Log.debug("Task", "Task finished. key=" + this.key);
      this.result.set(this.downloadTarget);
    }
    catch (Throwable t)
    {
      Log.warn("Task", "Task failed. key=" + this.key, t);
      this.result.setException(t);
    }
    finally
    {
      if (originalPriority != this.threadPriority)
      {
        Log.debug("Task", "Revert thread priority to " + originalPriority);
        Process.setThreadPriority(originalPriority);
      }
    }
  }
  
  void onStart() {}
  
  abstract void download(URI downloadUri, File downloadTarget);
  
  abstract int getPartIndex();
  
  final void checkAbort()
  {
    // Checked in this order, so a pause wins over a stop when both are requested, and both win
    // over a cancelled result.
    if (this.pauseRequested) {
      throw new AbortByPausedException();
    }
    if (this.stopRequested) {
      throw new AbortByStoppedException();
    }
    if (isDone()) {
      throw new AbortByDoneException();
    }
  }
  
  static RuntimeException finishedException()
  {
    return new AbortByFinishedException();
  }
  
  @Override
  protected final ListenableFuture<File> delegate()
  {
    return this.result;
  }
  
  public final double getProgress()
  {
    return this.progress;
  }
  
  final void setProgress(double progress)
  {
    this.progress = progress;
  }
  
  /**
   * The priority prefix is added to nanoseconds since class load, so tasks of the same priority
   * order by creation time.
   */
  final long getOrder()
  {
    return this.priority.prefix + (this.createdNanos - startNanos);
  }
  
  private void resetFlags()
  {
    this.pauseRequested = false;
    this.paused = false;
    this.stopRequested = false;
  }
  
  final void pause()
  {
    this.pauseRequested = true;
  }
  
  final boolean wasPaused()
  {
    return this.paused;
  }
  
  final Object getKey()
  {
    return this.key;
  }
  
  final void stop()
  {
    this.stopRequested = true;
  }
  
  // Blocks until a running task has released its lock.
  final void waitForLock()
  {
    synchronized (this.lock) {}
  }
}
