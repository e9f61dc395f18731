/*
 * Collects the settings for one multi-part download and hands itself to the MultiPartTaskManager
 * constructor, which copies every field. The pool and partCount are fixed when TaskExecutor
 * creates the builder. Chained setters fill in the rest before build().
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.check.Checks;

import java.io.File;
import java.net.URI;

public final class MultiPartTaskBuilder
{
  final TaskThreadPool pool;
  final int partCount;
  URI downloadUri;
  File downloadTarget;
  /**
   * Zero, the default, makes start2 fetch the length before planning parts.
   */
  int fileSize;
  Object key;
  Priority priority = Priority.FOREGROUND;
  SettableFuture<Void> partStartFuture;
  /**
   * 256 KiB (262144 = 256 × 1024); computePartCount uses it as the smallest share per part before
   * it lowers the part count.
   */
  long minPartSize = 262144L;
  int threadPriority = 0;
  
  MultiPartTaskBuilder(TaskThreadPool pool, int partCount)
  {
    if (partCount < 1) {
      throw new IllegalArgumentException("partCount=" + partCount + " < 1");
    }
    this.pool = pool;
    this.partCount = partCount;
  }
  
  /**
   * Both values are required: the manager constructor rejects a null URI or target.
   */
  public MultiPartTaskBuilder setSource(URI downloadUri, File downloadTarget)
  {
    this.downloadUri = downloadUri;
    this.downloadTarget = downloadTarget;
    return this;
  }
  
  public MultiPartTaskBuilder setFileSize(int fileSize)
  {
    if (fileSize < 0) {
      throw new IllegalArgumentException("fileSize=" + fileSize + " < 0");
    }
    this.fileSize = fileSize;
    return this;
  }
  
  public MultiPartTaskBuilder setKey(Object key)
  {
    this.key = key;
    return this;
  }
  
  public MultiPartTaskBuilder setPriority(Priority priority)
  {
    this.priority = Checks.requireNonNull(priority, "priority == null");
    return this;
  }
  
  public MultiPartTaskBuilder setPartStartFuture(SettableFuture<Void> settablePartStartFuture)
  {
    this.partStartFuture = Checks.requireNonNull(settablePartStartFuture, "onPartStart == null");
    return this;
  }
  
  public MultiPartTaskBuilder setThreadPriority(int threadPriority)
  {
    this.threadPriority = threadPriority;
    return this;
  }
  
  public MultiPartTaskManager build()
  {
    return new MultiPartTaskManager(this);
  }
}
