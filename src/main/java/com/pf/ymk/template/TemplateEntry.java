package com.pf.ymk.template;

/**
 * An element template of a downloaded look: the id it is stored under (its colors guid), the
 * element's guid, and its text, which for thumbnails is the thumbnail path.
 */
public class TemplateEntry extends ColorInfo {

    public TemplateEntry(String id, String category, String text, String intensity, String sourceType, String extra,
                         String guid, String guid2) {
        super(id, category, text, intensity, sourceType, extra, guid, guid2);
    }

    public String getId() {
        return getColorsGuid();
    }

    public String getThumbnailPath() {
        return getColor();
    }
}
