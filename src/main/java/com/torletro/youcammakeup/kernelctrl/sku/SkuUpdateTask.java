/*
 * Runnable that updates one SKU and reports the outcome on a Subject. It marks the SKU as
 * updating, invalidates the applied effect for its guid, installs a composite file handler and
 * starts SkuManager.updateSku. The success callback notifies the manager and emits one SkuResult
 * followed by completion, while each failure path emits onError instead.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.renvivel.mcsdk.ApplyEffectUtility;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;

import java.util.concurrent.CancellationException;

class SkuUpdateTask extends SkuTask.CancellableRunnable {
    final SkuManager manager;
    final Subject subject;
    final SkuMetadata metadata;
    final McTaskHandle applyTask;
    final NetworkTaskManager.TaskPriority priority;

    SkuUpdateTask(SkuManager manager, Subject subject,
                  SkuMetadata metadata, McTaskHandle applyTask, NetworkTaskManager.TaskPriority priority) {
        this.manager = manager;
        this.subject = subject;
        this.metadata = metadata;
        this.applyTask = applyTask;
        this.priority = priority;
    }

    @Override
    public void run() {
        // If the task was cancelled before it started, the subject fails with
        // CancellationException, and neither setSkuUpdating nor any of the update work runs.
        if (isCancelled()) {
            subject.onError(new CancellationException());
            return;
        }
        try {
            manager.setSkuUpdating(metadata, true);
            ApplyEffectUtility.invalidateSku(metadata.getGuid());
            final SkuFileHandlers.CompositeFileHandler fileHandler = new SkuFileHandlers.CompositeFileHandler(metadata);
            fileHandler.install(true);
            SkuManager.updateSku(metadata, applyTask, fileHandler, priority,
                    // onSuccess
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.info("SkuManager", "[createUpdateSingle] update sku success, guid=" + metadata.getGuid());
                            // A failure in onSkuUpdated or onNext becomes onError, so subscribers
                            // are not left waiting for a terminal event.
                            try {
                                manager.onSkuUpdated(metadata);
                                subject.onNext(new SkuResult<>(metadata.getGuid()));
                                subject.onComplete();
                            } catch (Throwable e) {
                                subject.onError(e);
                            }
                        }
                    },
                    // onError
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Log.d("SkuManager", "[createUpdateSingle] update sku failed, guid=" + metadata.getGuid(), e);
                            subject.onError(e);
                        }
                    });
        } catch (Throwable e) {
            // Catches synchronous failures in the setup steps or while starting updateSku;
            // failures that come later arrive through the onError consumer.
            subject.onError(e);
        }
    }
}
