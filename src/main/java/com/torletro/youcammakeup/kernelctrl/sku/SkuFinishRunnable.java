/*
 * Final step of a successful SKU load: it registers the metadata as ready on the task's manager,
 * logs the guid, then emits the bound result on the subject and completes it.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.utility.Log;

import io.reactivex.subjects.Subject;

final class SkuFinishRunnable implements Runnable {
    private final SkuParseTask task;
    private final SkuMetadata metadata;
    private final Subject subject;
    private final SkuResult result;

    private SkuFinishRunnable(SkuParseTask task, SkuMetadata metadata, Subject subject, SkuResult result) {
        this.task = task;
        this.metadata = metadata;
        this.subject = subject;
        this.result = result;
    }

    public static Runnable create(SkuParseTask task, SkuMetadata metadata, Subject subject, SkuResult result) {
        return new SkuFinishRunnable(task, metadata, subject, result);
    }

    @Override
    public void run() {
        // Registration comes before onNext, so the ready-set update is issued before any
        // subscriber receives the result.
        this.task.skuManager.addToReadySku(this.metadata);
        Log.b("SkuManager", "load sku success " + this.metadata.getGuid());
        this.subject.onNext(this.result);
        // Completing right after the single onNext makes the subject carry exactly this one
        // result.
        this.subject.onComplete();
    }

}
