/*
 * Download task used when a file is fetched whole; each start notifies its manager, which
 * completes the optional part-start future.
 */
package com.pf.common.downloader;

import com.pf.common.utility.Log;

class SinglePartTask
  extends DownloadTask
{
  final MultiPartTaskManager manager;
  
  SinglePartTask(MultiPartTaskManager manager, Task.TaskBuilder taskBuilder, int index)
  {
    super(taskBuilder, index);
    this.manager = manager;
  }
  
  @Override
  void onStart()
  {
    Log.debug("MultiPartTaskManager", "[#" + this.manager.id + "] notifyPartStart::addDownloadTasks() #1");
    this.manager.notifyPartStart();
  }
}
