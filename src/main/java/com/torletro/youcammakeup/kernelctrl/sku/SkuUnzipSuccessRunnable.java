/*
 * Success callback of the unzip-and-insert step: it logs the guid, then runs the parse task's
 * loadRunnable to mark the SKU ready and emit its result.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.utility.Log;

import io.reactivex.subjects.Subject;

final class SkuUnzipSuccessRunnable implements Runnable {
    private final SkuParseTask task;
    private final SkuMetadata metadata;
    private final Subject subject;

    private SkuUnzipSuccessRunnable(SkuParseTask task, SkuMetadata metadata, Subject subject) {
        this.task = task;
        this.metadata = metadata;
        this.subject = subject;
    }

    public static Runnable create(SkuParseTask task, SkuMetadata metadata, Subject subject) {
        return new SkuUnzipSuccessRunnable(task, metadata, subject);
    }

    @Override
    public void run() {
        Log.b("SkuManager", "[createProcessSingle] unzip and insert sku success, guid=" + this.metadata.getGuid());
        // Anything loadRunnable throws is sent to the subject as an error, so a failure while
        // finishing ends the subscribers' stream instead of escaping to whoever ran this callback.
        try {
            this.task.loadRunnable.run();
        } catch (Throwable e) {
            this.subject.onError(e);
        }
    }

}
