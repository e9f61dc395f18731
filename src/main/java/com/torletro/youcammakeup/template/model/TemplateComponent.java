package com.torletro.youcammakeup.template.model;

import java.util.Collections;
import java.util.List;

/**
 * A component of an element template in the content server's JSON: its guid and the entries it
 * is made of.
 */
public class TemplateComponent {
    public final String attr_guid;
    public final List<TemplateEntry> entries;

    public TemplateComponent() {
        attr_guid = "";
        entries = Collections.emptyList();
    }
}
