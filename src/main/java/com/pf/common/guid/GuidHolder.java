package com.pf.common.guid;

/**
 * Something identified by a guid.
 */
public interface GuidHolder {

    String getGuid();

    /**
     * The holder itself, typed as GuidHolder.
     *
     * @throws NullPointerException for null
     */
    static GuidHolder of(GuidHolder holder) {
        if (holder == null) {
            throw new NullPointerException("holder");
        }
        return holder;
    }
}
