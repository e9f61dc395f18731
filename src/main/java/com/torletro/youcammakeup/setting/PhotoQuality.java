/*
 * Lists the photo quality levels; each one prints through toString as its event name, such as HIGH
 * as "High".
 */
package com.torletro.youcammakeup.setting;

public enum PhotoQuality {
    ULTRA_HIGH("UltraHigh"),
    HIGH("High"),
    NORMAL("Normal");

    private final String eventName;

    PhotoQuality(String name) {
        this.eventName = name;
    }

    @Override
    public String toString() {
        return this.eventName;
    }
}
