package com.pf.ymk.template;

/**
 * An ID-system component referenced by a look (IdSystemInfo: Id -> ReferencedIds).
 */
public class IdSystemReference {
    private final String id;
    private final String referencedBy;

    public IdSystemReference(String id, String referencedBy) {
        this.id = ColorInfo.nullToEmpty(id);
        this.referencedBy = ColorInfo.nullToEmpty(referencedBy);
    }

    public String getId() {
        return id;
    }

    /**
     * The id of the look that references the component.
     */
    public String getReferencedBy() {
        return referencedBy;
    }
}
