/*
 * Failure callback of the unzip-and-insert step that SkuParseTask starts. It logs the failure with
 * the SKU's guid and ends the task's subject with the same Throwable.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;

final class SkuUnzipErrorConsumer implements Consumer {
    private final SkuMetadata metadata;
    private final Subject subject;

    private SkuUnzipErrorConsumer(SkuMetadata metadata, Subject subject) {
        this.metadata = metadata;
        this.subject = subject;
    }

    public static Consumer create(SkuMetadata metadata, Subject subject) {
        return new SkuUnzipErrorConsumer(metadata, subject);
    }

    @Override
    public void accept(Object item) {
        // A non-Throwable item fails this cast, and the exception leaves accept without reaching
        // the subject.
        Throwable throwable = (Throwable)item;
        Log.d("SkuManager", "[createProcessSingle] unzip and insert sku failed, guid=" + this.metadata.getGuid(), throwable);
        this.subject.onError(throwable);
    }

}
