/*
 * Runs the preload of a look and its components, one item at a time and strictly in list order.
 * Each item is built as a DownloadMakeupHelper download from the settings of the shared
 * PreloadDownloadHandle. Each item's progress is written into the handle's per-item progress list.
 * Overall progress is recomputed from that list and pushed to the handle's listener. The Single
 * that apply returns succeeds with the handle's folder once every item is done, and fails as soon
 * as any item fails.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.pf.common.network.Download;
import com.pf.common.network.DownloadInfo;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

/**
 * Downloads a look and its components, one after another, from their fetched metadata (the look
 * first). Progress is the size-weighted progress of all items. The output is the look's folder.
 */
final class PreloadDownloadFunction implements Function<List<MakeupItemMetadata>, SingleSource<PreloadDownloadFunction.Result>> {

    /**
     * The finished preload: the folder of the look.
     */
    static final class Result {
        private final File output;

        Result(File output) {
            this.output = output;
        }

        File getOutput() {
            return output;
        }
    }

    private final DownloadMakeupHelper.PreloadDownloadHandle handle;
    private final NetworkTaskManager manager;

    PreloadDownloadFunction(DownloadMakeupHelper.PreloadDownloadHandle handle, NetworkTaskManager manager) {
        this.handle = handle;
        this.manager = manager;
    }

    @Override
    public SingleSource<Result> apply(List<MakeupItemMetadata> items) {
        // concatMapSingle starts an item only after the previous one succeeds, and an error stops
        // the chain. An empty list emits no items, so toList() emits an empty list and the result
        // is still the handle's folder.
        return Observable.range(0, items.size())
                .concatMapSingle(index -> downloadItem(index, items.get(index)))
                .toList()
                .map(files -> new Result(handle.getFolder()));
    }

    private Single<Download.Result> downloadItem(final int index, MakeupItemMetadata item) {
        // The look (index 0) always keeps its unzipped folder; a component keeps it only when
        // saveSku is set.
        DownloadMakeupHelper.Builder builder = DownloadMakeupHelper.Builder.forLook(item)
                .setPriority(handle.priority)
                .setCacheStrategy(handle.cacheStrategy)
                .setEffectOptions(handle.effectOptions)
                .setSaveMetadata(handle.saveLook)
                .setKeepFolder(index == 0 || handle.saveSku)
                .setKeepZip(handle.saveMakeup);
        // Only the look is unzipped into the handle's folder, which is what Result reports.
        if (index == 0) {
            builder.setFolder(handle.getFolder());
        }
        return builder.build().download(progress -> reportProgress(index, progress.getValue()), null);
    }

    private void reportProgress(int index, double value) {
        // Guards against having more metadata items than progress slots. Such an item's own
        // progress is not stored, but the overall value is still recomputed and sent.
        if (index < handle.items.size()) {
            handle.items.get(index).setProgress(value);
        }
        long totalSize = 0;
        double done = 0;
        for (DownloadMakeupHelper.ComponentProgress item : handle.items) {
            // A size of at least 1 keeps unsized items in the weighting. Example: sizes 0 and 3 at
            // progress 1.0 and 0.5 give (1×1 + 0.5×3) / 4 = 0.625.
            long size = Math.max(1, item.getSize());
            totalSize += size;
            done += item.getProgress() * size;
        }
        // With no progress slots the total is 0, so 0 is reported instead of dividing by zero.
        double overall = totalSize > 0 ? done / totalSize : 0;
        try {
            handle.progressListener.accept(new DownloadInfo.Progress(handle.getKey(), overall));
        } catch (Exception ignore) {
            // the consumer only records the value
        }
    }
}
