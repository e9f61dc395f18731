package com.pf.common.downloader;

/**
 * Downloads a whole file of unknown size in one stream.
 */
final class UnknownSizeTask extends DownloadTask {

    private final MultiPartTaskManager manager;

    UnknownSizeTask(MultiPartTaskManager manager, Task.TaskBuilder builder, int index) {
        super(builder, index);
        this.manager = manager;
        setRange(0, -1);
    }

    @Override
    void onStart() {
        manager.notifyPartStart();
    }
}
