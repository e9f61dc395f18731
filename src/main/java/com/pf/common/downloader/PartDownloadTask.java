package com.pf.common.downloader;

/**
 * Part partIndex of partCount equal parts of a file of the manager's size (the last part takes
 * the rest). Skips itself when its blocks are already on disk.
 */
final class PartDownloadTask extends DownloadTask {

    private final MultiPartTaskManager manager;
    private final int partIndex;
    private final int partCount;

    PartDownloadTask(MultiPartTaskManager manager, Task.TaskBuilder builder, int generation, int partIndex, int partCount) {
        super(builder, partIndex);
        this.manager = manager;
        this.partIndex = partIndex;
        this.partCount = partCount;
        long size = manager.fileSize;
        long start = size * partIndex / partCount;
        long end = size * (partIndex + 1) / partCount - 1;
        setRange(start, end);
    }

    @Override
    void onStart() {
        manager.notifyPartStart();
        long length = getEndByte() - getStartByte() + 1;
        int lastBlock = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE) - 1;
        if (lastBlock >= 0 && getWritten() > 0) {
            MultiPartTaskManager.downloadPart(this, 0, lastBlock, lastBlock);
        }
    }

    @Override
    public String toString() {
        return "PartDownloadTask{" + partIndex + "/" + partCount + "}";
    }
}
