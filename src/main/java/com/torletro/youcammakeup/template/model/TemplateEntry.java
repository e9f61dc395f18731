package com.torletro.youcammakeup.template.model;

/**
 * An element template of the content server's JSON: its id and guid.
 */
public class TemplateEntry {
    public final String id;
    public final String attr_guid;

    public TemplateEntry() {
        id = "";
        attr_guid = "";
    }

    public String getId() {
        return id;
    }

    public String getGuid() {
        return attr_guid;
    }
}
