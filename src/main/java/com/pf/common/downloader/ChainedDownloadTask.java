/*
 * Download task that, on start, calls continueFrom with the parent task given at construction,
 * before its own download runs.
 */
package com.pf.common.downloader;

final class ChainedDownloadTask
  extends DownloadTask
{
  final DownloadTask parentTask;
  
  ChainedDownloadTask(Task.TaskBuilder taskBuilder, int index, int limitBytes, DownloadTask parentTask)
  {
    super(taskBuilder, index, limitBytes);
    this.parentTask = parentTask;
  }
  
  @Override
  void onStart()
  {
    continueFrom(this.parentTask);
  }
}
