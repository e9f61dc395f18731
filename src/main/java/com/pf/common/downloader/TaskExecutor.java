/*
 * Owns a TaskThreadPool sized by partCount and hands out MultiPartTaskBuilders bound to it, so
 * every manager built from one executor shares that pool. drainTasks takes queued tasks for a key
 * out of the pool, and execute gives runnables back to it.
 */
package com.pf.common.downloader;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor
{
  private final int partCount;
  private final TaskThreadPool pool;
  
  public TaskExecutor(int partCount, ThreadFactory threadFactory)
  {
    if (partCount < 1) {
      throw new IllegalArgumentException("partCount=" + partCount + " < 1");
    }
    this.pool = TaskThreadPool.create(partCount, threadFactory);
    this.partCount = partCount;
  }
  
  public MultiPartTaskBuilder newBuilder()
  {
    return new MultiPartTaskBuilder(this.pool, this.partCount);
  }
  
  public Collection<Runnable> drainTasks(Object key)
  {
    return this.pool.removeTasks(key);
  }
  
  public void execute(Collection<Runnable> runnables)
  {
    this.pool.executeAll(runnables);
  }
}
