package com.torletro.youcammakeup.template.element;

/**
 * A pattern element of an ID-system answer (Gson model): its guid and thumbnail.
 */
public class PatternElement {
    public final String attr_guid;
    public final String attr_thumbnail;

    public PatternElement() {
        this("", "");
    }

    public PatternElement(String guid, String thumbnail) {
        this.attr_guid = guid;
        this.attr_thumbnail = thumbnail;
    }
}
