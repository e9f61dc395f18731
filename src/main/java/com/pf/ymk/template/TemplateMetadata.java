package com.pf.ymk.template;

/**
 * What is known of a stored template: its id, the template version it was written in and when
 * it was last modified.
 */
public class TemplateMetadata {
    private final String id;
    private final float version;
    private final long lastModified;

    public TemplateMetadata(String id, float version, long lastModified) {
        this.id = ColorInfo.nullToEmpty(id);
        this.version = version;
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public float getVersion() {
        return version;
    }

    public long getLastModified() {
        return lastModified;
    }
}
