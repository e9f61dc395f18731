package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Result types of the tree-then-metadata query (SkuMetadataQuery).
 */
final class SkuSyncTask {
    private SkuSyncTask() {
    }

    /**
     * Sync info built from a whole metadata pass.
     */
    static final class SkuSyncInfo extends com.torletro.youcammakeup.kernelctrl.sku.SkuSyncInfo {
        SkuSyncInfo(boolean needReset, List<String> retiredSkus, TaskResultCollection.TaskResult result) {
            super(needReset, retiredSkus, result);
        }
    }

    static final class SkuSyncInfoBuilder {
        private final TaskResultCollection.TaskResult result;
        private boolean allChanged;
        private Collection<String> updatedGuids = Collections.emptyList();

        SkuSyncInfoBuilder(TaskResultCollection.TaskResult result) {
            this.result = result;
        }

        /**
         * Every local SKU counts as changed: the manager drops its data before using the result.
         */
        SkuSyncInfoBuilder markAllChanged() {
            this.allChanged = true;
            return this;
        }

        /**
         * Cached guids the server did not list this time; they are marked deleted.
         */
        SkuSyncInfoBuilder setUpdatedGuids(Collection<String> guids) {
            this.updatedGuids = guids != null ? guids : Collections.<String>emptyList();
            return this;
        }

        /**
         * The guid view is copied here, so later cache changes do not show through it.
         */
        SkuSyncInfo build() {
            return new SkuSyncInfo(allChanged, ImmutableList.copyOf(updatedGuids), result);
        }
    }
}
