/*
 * Runs one SKU's reinstall as a cancellable task and reports the outcome only through the Subject
 * it was given. run checks cancellation, takes the SKU out of the manager's ready set, installs
 * its file handlers and hands the unzip-and-insert work to SkuManager.unzipAndInsertSku. On
 * success, SkuUnzipSuccessRunnable runs loadRunnable, which puts the SKU back as ready and emits
 * the result. On failure, SkuUnzipErrorConsumer sends the error to the subject.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;

import java.util.concurrent.CancellationException;

class SkuParseTask extends SkuTask.CancellableRunnable {
    final SkuManager skuManager;
    final Subject<SkuResult> subject;
    final SkuMetadata metadata;
    final McTaskHandle mcTaskHandle;
    final NetworkTaskManager.TaskPriority priority;
    final SkuResult result;
    final Runnable loadRunnable;

    SkuParseTask(SkuManager skuManager, Subject<SkuResult> subject, SkuMetadata metadata, McTaskHandle mcTaskHandle, NetworkTaskManager.TaskPriority priority, SkuResult result) {
        this.skuManager = skuManager;
        this.subject = subject;
        this.metadata = metadata;
        this.mcTaskHandle = mcTaskHandle;
        this.priority = priority;
        this.result = result;
        // Built here with this task, so SkuUnzipSuccessRunnable can reach it as task.loadRunnable;
        // it carries this constructor's result and subject.
        this.loadRunnable = SkuFinishRunnable.create(this, metadata, subject, result);
    }

    @Override
    public void run() {
        // Cancellation is checked only here, so a cancel after run passes this point does not stop
        // the install.
        if(isCancelled()) {
            this.subject.onError(new CancellationException());
            return;
        }
        Log.b("SkuManager", "begin parse sku and insert db, guid=" + this.metadata.getGuid());
        try {
            Log.b("SkuManager", "remove from ready sku, guid=" + this.metadata.getGuid());
            // Removal happens before the files are replaced, and SkuFinishRunnable is the only
            // shown step that adds the SKU back, so a failed install leaves it out of the ready
            // set.
            this.skuManager.removeFromReadySku(this.metadata, true);
            Log.b("SkuManager", "sku " + this.metadata.getGuid() + " begin parse sku case");
            SkuFileHandlers.CompositeFileHandler compositeFileHandler = new SkuFileHandlers.CompositeFileHandler(this.metadata);
            compositeFileHandler.install(true);

            SkuMetadata skuMetadata = this.metadata;
            Runnable unzipSuccessRunnable = SkuUnzipSuccessRunnable.create(this, skuMetadata, this.subject);
            Consumer unzipErrorConsumer = SkuUnzipErrorConsumer.create(this.metadata, this.subject);
            SkuManager.unzipAndInsertSku(skuMetadata, this.mcTaskHandle, compositeFileHandler, this.priority, unzipSuccessRunnable, unzipErrorConsumer);
        }
        catch (Throwable e) {
            this.subject.onError(e);
        }
    }
}
