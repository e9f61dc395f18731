package com.torletro.youcammakeup.clflurry;

/**
 * Tags an event parameter with the guid of the look it belongs to.
 */
public final class LookGuidTag {

    private final String lookGuid;

    public LookGuidTag(String lookGuid) {
        this.lookGuid = lookGuid;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    @Override
    public String toString() {
        return "look_guid=" + lookGuid;
    }
}
