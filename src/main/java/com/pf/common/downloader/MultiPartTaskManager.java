/*
 * Runs one download split into parts on a shared TaskThreadPool and turns the outcome into a
 * DownloadResult. start2 builds the common TaskBuilder and then takes one of two paths. With a
 * known size it creates the part tasks at once; otherwise it first fetches the length on a static
 * single-thread executor. Tasks go into tasks (used for progress) and downloadTasks (reported as
 * parts), both changed under the pool's lock. A ResultCollector runs once the awaited future
 * settles, cancels leftovers and builds the part reports, deleting the target on failure.
 */
package com.pf.common.downloader;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiPartTaskManager
{
  /**
   * Gives each manager a distinct id for its log lines.
   */
  private static final AtomicInteger nextId;
  /**
   * Static, so one worker fetches lengths for every manager one at a time; since core timeout is
   * allowed, its thread exits after a minute idle.
   */
  private static final Executor lengthExecutor;
  final int id;
  final List<Task> tasks;
  final List<DownloadTask> downloadTasks;
  /**
   * 0 before start2 and 1 after it; start2 rejects anything but 0, so a manager starts at most
   * once.
   */
  private int status = 0;
  private final TaskThreadPool pool;
  private final URI downloadUri;
  private final File downloadTarget;
  final int partCount;
  final int fileSize;
  final long minPartSize;
  private final Object key;
  private final Priority priority;
  private final SettableFuture<Void> partStartFuture;
  private final int threadPriority;
  /**
   * Built by start2 and shared by every task this manager creates, so all of them carry the same
   * URI, target, key and priorities.
   */
  Task.TaskBuilder taskBuilder;
  /**
   * One worker per manager, so TaskSubmitter jobs run in the order submitAll queues them.
   */
  final ExecutorService attemptExecutor;
  
  static
  {
    nextId = new AtomicInteger();
    lengthExecutor = createLengthExecutor();
  }
  
  private static ThreadPoolExecutor createLengthExecutor()
  {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(), NamedThreadFactory.create("RETRIEVE_LENGTH_EXECUTOR"));
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
  
  /**
   * Snapshot of one DownloadTask for reporting; the stats are copied when the report is built, and
   * error holds the task's failure cause or null.
   */
  public static final class PartReport
  {
    public final int index;
    public final int startOffset;
    public final long startByte;
    public final long position;
    public final long endByte;
    public final int retryCount;
    public final String state;
    public final long elapsedNanos;
    public final List<Integer> completedOffsets;
    public final List<Integer> failedOffsets;
    public final Throwable error;
    
    PartReport(int index, DownloadTask task)
    {
      this.index = index;
      DownloadTask.Stats stats = task.getStats();
      this.startOffset = stats.startOffset;
      this.startByte = stats.startByte;
      this.position = stats.position;
      this.endByte = stats.endByte;
      this.retryCount = stats.retryCount;
      this.state = stats.state;
      this.elapsedNanos = stats.elapsedNanos;
      this.completedOffsets = stats.completedOffsets;
      this.failedOffsets = stats.failedOffsets;
      Throwable failure;
      try
      {
        // Blocks until the task's future settles; a task cancelled by ResultCollector throws
        // CancellationException here, which the Throwable branch records as the error.
        Uninterruptibles.getUninterruptibly(task);
        failure = null;
      }
      catch (ExecutionException e)
      {
        failure = e.getCause();
      }
      catch (Throwable t)
      {
        failure = t;
      }
      this.error = failure;
    }
  }
  
  // Splits the file into partCount parts unless that makes a part smaller than minPartSize.
  static int computePartCount(int fileSize, int partCount, long minPartSize)
  {
    // A size of zero or less is treated as unknown and gives a single part.
    if (fileSize <= 0) {
      return 1;
    }
    // Example with minPartSize 262144: 2,097,152 bytes over 4 parts is 524,288 each, so all 4
    // parts are kept.
    if ((double)fileSize / (double)partCount >= (double)minPartSize) {
      return partCount;
    }
    // Example: 500,000 bytes over 4 parts is 125,000 each, too small, so round(500000 / 262144 =
    // 1.91) gives 2 parts. For 100,000 bytes the value rounds to 0 and is raised to 1. The result
    // never exceeds partCount, but rounding can reach it: 1,000,000 bytes gives round(3.81) = 4
    // parts of 250,000.
    long rounded = Math.round((double)fileSize / (double)minPartSize);
    return rounded != 0L ? (int)rounded : 1;
  }
  
  /**
   * Skips a part already on disk. When the last downloaded index within from..to reaches index, it
   * throws the finished abort, which Task.runWithPriority answers by setting the task's result to
   * the target file. An IndexOutOfBoundsException from lastDownloadedIndex is handled the same
   * way.
   */
  static void downloadPart(DownloadTask task, int from, int to, int index)
  {
    try
    {
      System.nanoTime();
      if (task.lastDownloadedIndex(from, to) >= index)
      {
        Log.debug("MultiPartTaskManager", "Pass the downloaded part. index=" + index);
        throw DownloadTask.finishedException();
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      Log.warn("MultiPartTaskManager", "First part already download to the end. index=" + index, e);
      throw DownloadTask.finishedException();
    }
  }
  
  /**
   * Pool, downloadUri and downloadTarget must be set or the null checks throw; key and
   * partStartFuture may stay null.
   */
  MultiPartTaskManager(MultiPartTaskBuilder builder)
  {
    this.id = nextId.getAndIncrement();
    this.tasks = new ArrayList<Task>();
    this.downloadTasks = new ArrayList<DownloadTask>();
    this.attemptExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(), NamedThreadFactory.create("attemptDownloadExecutor"));
    this.pool = Checks.requireNonNull(builder.pool, "executor == null");
    this.downloadUri = Checks.requireNonNull(builder.downloadUri, "downloadUri == null");
    this.downloadTarget = Checks.requireNonNull(builder.downloadTarget, "downloadTarget == null");
    this.partCount = builder.partCount;
    this.fileSize = builder.fileSize;
    this.minPartSize = builder.minPartSize;
    this.key = builder.key;
    this.priority = builder.priority;
    this.partStartFuture = builder.partStartFuture;
    this.threadPriority = builder.threadPriority;
  }
  
  /**
   * A SettableFuture keeps its first value, so repeated calls, for example from a retried single
   * part, change nothing after the first.
   */
  final void notifyPartStart()
  {
    if (this.partStartFuture != null) {
      this.partStartFuture.set(null);
    }
  }
  
  /**
   * Both lists are changed only under the pool's lock, the same lock executeTasks, adjustPoolSize
   * and the progress sum hold.
   */
  private void addTask(Task task)
  {
    synchronized (this.pool.getLock())
    {
      this.tasks.add(task);
    }
  }
  
  private void addDownloadTask(DownloadTask task)
  {
    synchronized (this.pool.getLock())
    {
      this.downloadTasks.add(task);
    }
  }
  
  /**
   * A task missing from the list is only logged, so removing it twice does no harm.
   */
  private void removeTask(Task task)
  {
    synchronized (this.pool.getLock())
    {
      if (!this.tasks.remove(task)) {
        Log.debug("MultiPartTaskManager", "NOT FOUND:" + task);
      }
    }
  }
  
  final void removeDownloadTask(Task task)
  {
    synchronized (this.pool.getLock())
    {
      if (!this.downloadTasks.remove(task)) {
        Log.debug("MultiPartTaskManager", "NOT FOUND:" + task);
      }
    }
  }
  
  /**
   * Every task is queued before prioritize is called with this manager's key, all under one hold
   * of the pool's lock.
   */
  private void executeTasks(List<Task> list, boolean prioritize)
  {
    Log.debug("MultiPartTaskManager", "task count:" + list.size());
    synchronized (this.pool.getLock())
    {
      Iterator<Task> iterator = list.iterator();
      while (iterator.hasNext()) {
        this.pool.execute(iterator.next());
      }
      if (prioritize) {
        this.pool.prioritize(this.key);
      }
      return;
    }
  }
  
  /**
   * Called only when fileSize is positive. One part uses a SinglePartTask with index 1; otherwise
   * each PartDownloadTask gets its index from 0 to count-1 plus the total. A copy of tasks is
   * submitted, so later changes to the list do not alter the batch.
   */
  private ListenableFuture<DownloadResult> startParts()
  {
    Log.debug("MultiPartTaskManager", "File size=" + this.fileSize);
    int count = computePartCount(this.fileSize, this.partCount, this.minPartSize);
    if (count == 1)
    {
      SinglePartTask singleTask = new SinglePartTask(this, this.taskBuilder, 1);
      addTask(singleTask);
      addDownloadTask(singleTask);
      return submitAll(new ArrayList<Task>(this.tasks));
    }
    int index = 0;
    while (index < count)
    {
      PartDownloadTask partTask = new PartDownloadTask(this, this.taskBuilder, 1, index, count);
      addTask(partTask);
      addDownloadTask(partTask);
      index++;
    }
    return submitAll(new ArrayList<Task>(this.tasks));
  }
  
  /**
   * Used when the size is unknown. The UnknownSizeTask is added to tasks only, so it counts toward
   * progress but never appears in part reports. Once the length future completes,
   * StartAfterLengthFunction receives it along with the start time and this task, and the future
   * it returns becomes the result.
   */
  private ListenableFuture<DownloadResult> startWithRetrievedLength()
  {
    UnknownSizeTask task = new UnknownSizeTask(this, this.taskBuilder, 2);
    addTask(task);
    long startNanos = System.nanoTime();
    return Futures.transformAsync(retrieveLength(), new StartAfterLengthFunction(this, startNanos, task), CallingThread.ANY);
  }
  
  /**
   * The returned future is a ResultCollector task that runs on the MAIN calling thread once
   * submitted completes. SubmitAllCallback is attached to it together with the submitted list.
   * Because ResultCollector waits on submitted, that future's outcome decides success or failure.
   */
  private ListenableFuture<DownloadResult> submitAll(List<Task> list)
  {
    Log.debug("MultiPartTaskManager", "task count:" + list.size());
    SettableFuture<File> submitted = SettableFuture.create();
    this.attemptExecutor.submit(new TaskSubmitter(list, submitted, true));
    ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(new ResultCollector(submitted));
    submitted.addListener(resultTask, CallingThread.MAIN);
    Futures.addCallback(resultTask, new SubmitAllCallback(this, resultTask, submitted, list), CallingThread.ANY);
    return resultTask;
  }
  
  /**
   * Unlike submitAll, queues the tasks on the calling thread and waits on allAsList. That future
   * fails as soon as any one task fails, whereas the future in submitAll is completed through
   * TaskSubmitter's callback.
   */
  private ListenableFuture<DownloadResult> awaitTasks(List<Task> list)
  {
    System.nanoTime();
    executeTasks(list, true);
    ListenableFuture allDone = Futures.allAsList(list);
    ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(new ResultCollector(allDone));
    allDone.addListener(resultTask, CallingThread.MAIN);
    Futures.addCallback(resultTask, new AwaitTasksCallback(this, resultTask, allDone), CallingThread.ANY);
    return resultTask;
  }
  
  /**
   * A second call throws IllegalStateException. When no key was set, the manager itself becomes
   * the task key, so each manager's tasks still share a distinct key.
   */
  public ListenableFuture<DownloadResult> start2()
  {
    if (this.status != 0) {
      throw new IllegalStateException("current status is" + this.status);
    }
    this.status = 1;
    this.taskBuilder = new Task.TaskBuilder(this.downloadUri, this.downloadTarget).setKey(this.key != null ? this.key : this).setPriority(this.priority).setThreadPriority(this.threadPriority);
    
    Log.debug("MultiPartTaskManager", "[#" + this.id + "] start() downloadUri=" + this.downloadUri);
    ListenableFuture<DownloadResult> result;
    // A positive size lets parts be planned now; zero means the length must be fetched first.
    if (this.fileSize > 0) {
      result = startParts();
    } else {
      result = startWithRetrievedLength();
    }
    
    return result;
  }
  
  /**
   * Returns a known size at once. Otherwise LengthCallable runs on the shared lengthExecutor, and
   * the returned lengthFuture is completed only through the PropagateSetForwardingFutureCallback
   * attached to that task.
   */
  private ListenableFuture<Integer> retrieveLength()
  {
    ListenableFuture<Integer> result;
    if (this.fileSize > 0)
    {
      Log.debug("MultiPartTaskManager", "[#" + this.id + "] retrieveLength::immediateFuture");
      result = Futures.immediateFuture(Integer.valueOf(this.fileSize));
    }
    else
    {
      SettableFuture<Integer> lengthFuture = SettableFuture.create();
      ListenableFutureTask<Integer> lengthTask = ListenableFutureTask.create(createLengthCallable(this.downloadUri, this.id));
      FutureUtils.addCallback(lengthTask, new PropagateSetForwardingFutureCallback(this, lengthFuture), CallingThread.ANY);
      
      lengthExecutor.execute(lengthTask);
      result = lengthFuture;
    }
    return result;
  }
  
  static Callable<Integer> createLengthCallable(URI uri, int id)
  {
    return new LengthCallable(uri, id);
  }
  
  /**
   * Acts only when Config allows reducing. Halves the pool's core and maximum size under its lock,
   * never below 1. Example: 4 threads become 2 and 3 become 1, while a pool of 1 stays as is
   * because 1 / 2 = 0 is raised back to 1.
   */
  final void adjustPoolSize()
  {
    if (!Config.INSTANCE.shouldReducePoolSize()) {
      return;
    }
    synchronized (this.pool.getLock())
    {
      int corePoolSize = this.pool.getCorePoolSize();
      int newPoolSize = corePoolSize / 2 <= 0 ? 1 : corePoolSize / 2;
      if (corePoolSize != newPoolSize)
      {
        Log.debug("MultiPartTaskManager", "newPoolSize:" + newPoolSize);
        this.pool.setCorePoolSize(newPoolSize);
        this.pool.setMaximumPoolSize(newPoolSize);
      }
    }
  }
  
  /**
   * Mean progress over every task, including an UnknownSizeTask when present; example: tasks at
   * 0.5 and 1.0 give 0.75, and no tasks gives 0.
   */
  public double getProgress()
  {
    if (this.tasks.isEmpty()) {
      return 0.0D;
    }
    synchronized (this.pool.getLock())
    {
      double sum = 0.0D;
      Iterator<Task> iterator = this.tasks.iterator();
      while (iterator.hasNext())
      {
        Task task = iterator.next();
        sum += task.getProgress();
      }
      return sum / this.tasks.size();
    }
  }
  
  /**
   * Runs on attemptExecutor, and tagged is the prioritize flag passed to executeTasks.
   * successfulAsList is built before the tasks are queued. It completes once every task has
   * settled, with null in place of failed or cancelled ones, and then SubmitterCallback runs on
   * the MAIN calling thread.
   */
  final class TaskSubmitter
    implements Callable<Void>
  {
    final List<Task> tasks;
    final SettableFuture<File> future;
    private final boolean tagged;
    
    TaskSubmitter(List<Task> tasks, SettableFuture<File> future, boolean tagged)
    {
      this.tasks = tasks;
      this.future = future;
      this.tagged = tagged;
    }
    
    @Override
    public Void call()
    {
      return submit();
    }
    
    public Void submit()
    {
      ListenableFuture allDone = Futures.successfulAsList(this.tasks);
      MultiPartTaskManager.this.executeTasks(this.tasks, this.tagged);
      FutureUtils.addCallback(allDone, new SubmitterCallback(this), CallingThread.MAIN);
      return null;
    }
  }
  
  /**
   * Runs after the awaited future settles. On failure it deletes the target and throws
   * DownloadErrorException, which becomes the failure of the ListenableFutureTask returned to the
   * caller. Either way the report lists every DownloadTask.
   */
  private final class ResultCollector
    implements Callable<MultiPartTaskManager.DownloadResult>
  {
    private final Future<?> future;
    
    private ResultCollector(Future<?> future)
    {
      this.future = future;
    }
    
    @Override
    public MultiPartTaskManager.DownloadResult call()
    {
      // Stop any task that is still running before collecting the result.
      Iterator<Task> iterator = MultiPartTaskManager.this.tasks.iterator();
      while (iterator.hasNext())
      {
        ListenableFuture<File> task = iterator.next();
        // cancel(false) does not interrupt. A running task stops at its next checkAbort because
        // its cancelled result makes isDone true, while a task already done is unaffected.
        task.cancel(false);
      }
      try
      {
        // The outcome of this wait, not the individual task results, decides whether the download
        // counts as succeeded.
        Uninterruptibles.getUninterruptibly(this.future);
        return MultiPartTaskManager.DownloadResult.create(MultiPartTaskManager.this.downloadUri, MultiPartTaskManager.this.downloadTarget, collectParts());
      }
      catch (ExecutionException e)
      {
        Log.error("MultiPartTaskManager", "start", e.getCause());
        MultiPartTaskManager.this.downloadTarget.delete();
        throw new MultiPartTaskManager.DownloadErrorException(e.getCause(), MultiPartTaskManager.this.downloadUri, collectParts());
      }
      catch (Throwable t)
      {
        Log.error("MultiPartTaskManager", "start", t);
        MultiPartTaskManager.this.downloadTarget.delete();
        throw new MultiPartTaskManager.DownloadErrorException(t, MultiPartTaskManager.this.downloadUri, collectParts());
      }
    }
    
    /**
     * Each report's index is its position in downloadTasks, not the task's own part index, and
     * building a report blocks until that task's future settles.
     */
    private List<MultiPartTaskManager.PartReport> collectParts()
    {
      List<MultiPartTaskManager.PartReport> parts = new ArrayList<MultiPartTaskManager.PartReport>();
      int index = 0;
      Iterator<DownloadTask> iterator = MultiPartTaskManager.this.downloadTasks.iterator();
      while (iterator.hasNext())
      {
        DownloadTask task = iterator.next();
        parts.add(new MultiPartTaskManager.PartReport(index, task));
        index++;
      }
      return parts;
    }
  }
  
  /**
   * complete is true only when a file is present and at least one part report exists; createFailed
   * passes a null file, so its results are never complete.
   */
  public static class DownloadResult
  {
    public final URI downloadUri;
    public final File file;
    public final List<MultiPartTaskManager.PartReport> parts;
    public final boolean complete;
    
    public static DownloadResult create(URI uri, File file, List<MultiPartTaskManager.PartReport> parts)
    {
      return new DownloadResult(uri, file, parts);
    }
    
    public static DownloadResult createFailed(URI uri, List<MultiPartTaskManager.PartReport> parts)
    {
      return new DownloadResult(uri, null, parts);
    }
    
    private DownloadResult(URI uri, File file, List<MultiPartTaskManager.PartReport> parts)
    {
      this.downloadUri = uri;
      this.file = file;
      this.parts = parts;
      this.complete = ((file != null) && (!CollectionUtils.isEmpty(parts)));
    }
  }
  
  /**
   * Progress of one download as reported to download listeners: the fraction done, from 0 to 1.
   */
  public static final class Progress
  {
    public final URI downloadUri;
    public final double value;
    
    public Progress(URI downloadUri, double value)
    {
      this.downloadUri = downloadUri;
      this.value = value;
    }
  }
  
  /**
   * Carries a failed DownloadResult built from an immutable copy of the part reports, so callers
   * get per-part details with the cause.
   */
  public static final class DownloadErrorException
    extends RuntimeException
  {
    public final MultiPartTaskManager.DownloadResult report;
    
    public DownloadErrorException(Throwable cause, URI uri, Collection<MultiPartTaskManager.PartReport> parts)
    {
      super("MultiPartTaskManager", cause);
      this.report = MultiPartTaskManager.DownloadResult.createFailed(uri, ImmutableList.copyOf(parts));
    }
  }
}
