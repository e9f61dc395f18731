package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.guid.GuidHolder;

import java.util.Collections;
import java.util.List;

/**
 * Result types of the SKU tree and SKU metadata queries.
 */
public final class TaskResultCollection {

    private TaskResultCollection() {
    }

    /**
     * SKU metadata fetched for a set of tree items.
     */
    public static class TaskResult extends GetSkuTask.Response {
        public TaskResult(List<SkuMetadata> skus) {
            super(skus);
        }

        public List<SkuMetadata> getMetadata() {
            return getSkus();
        }
    }

    /**
     * The SKUs of one type, as the tree request lists them.
     */
    public static class SkuTreeResponse {
        private final String type;
        private final long lastModified;
        private final List<SkuTreeItem> items;

        public SkuTreeResponse(String type, long lastModified, List<SkuTreeItem> items) {
            this.type = type;
            this.lastModified = lastModified;
            this.items = items != null ? Collections.unmodifiableList(items) : Collections.<SkuTreeItem>emptyList();
        }

        public String getType() {
            return type;
        }

        public long getLastModified() {
            return lastModified;
        }

        public List<SkuTreeItem> getItems() {
            return items;
        }

        /**
         * One SKU of the tree: its guid and last change.
         */
        public static class SkuTreeItem implements GuidHolder {
            private final String guid;
            private final long lastModified;

            public SkuTreeItem(String guid, long lastModified) {
                this.guid = guid;
                this.lastModified = lastModified;
            }

            @Override
            public String getGuid() {
                return guid;
            }

            public long getLastModified() {
                return lastModified;
            }

            @Override
            public String toString() {
                return guid;
            }
        }
    }
}
