package com.torletro.youcammakeup.kernelctrl.sku;

import java.util.Comparator;

/**
 * Raw Comparator on Strings that delegates to SkuManager.compareIds with the bound guid.
 */
final class SkuIdComparator implements Comparator {
    private final String guid;

    private SkuIdComparator(String guid) { this.guid = guid; }

    public static Comparator create(String guid) {
        return new SkuIdComparator(guid);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return SkuManager.compareIds(this.guid, (String)o1, (String)o2);
    }

}
