package com.torletro.youcammakeup.database.ymk.skuset;

import org.json.JSONObject;

/**
 * One entry of a SKU set: the item it names and how the set uses it.
 */
public final class SkuSetEntry {
    private final SkuSetItemData item;
    private final Data data;

    public SkuSetEntry(SkuSetItemData item, Data data) {
        this.item = item;
        this.data = data;
    }

    public SkuSetItemData getItem() {
        return item;
    }

    public Data getData() {
        return data;
    }

    /**
     * Which color of the item the set uses, and the entry's place: read from the item's metadata
     * JSON ("colorIndex", "sortOrder", "priority"; 0 when missing).
     */
    public static final class Data {
        private final int colorIndex;
        private final int sortOrder;
        private final int priority;

        public Data(int colorIndex, int sortOrder, int priority) {
            this.colorIndex = colorIndex;
            this.sortOrder = sortOrder;
            this.priority = priority;
        }

        public static Data fromJson(JSONObject json) {
            return new Data(json.optInt("colorIndex", 0), json.optInt("sortOrder", 0), json.optInt("priority", 0));
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public int getPriority() {
            return priority;
        }
    }
}
