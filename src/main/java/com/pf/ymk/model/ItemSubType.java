package com.pf.ymk.model;

/**
 * The kind of item within one beauty mode: eye lashes are either lashes or mascara, and a face
 * contour item is a highlight, a contour or both. Every other mode has NONE.
 */
public enum ItemSubType {
    NONE(""),
    EYELASHES("eyelashes"),
    MASCARA("mascara"),
    HIGHLIGHT("highlight"),
    CONTOUR("contour"),
    HIGHLIGHT_CONTOUR("highlight_contour");

    private final String name;

    ItemSubType(String name) {
        this.name = name;
    }

    /**
     * The sub type as SKU metadata writes it ("" for NONE).
     */
    public String getName() {
        return name;
    }

    /**
     * The sub type a SKU of the given mode names (case-insensitive). Modes without sub types, and
     * names that do not belong to the mode, give NONE.
     */
    public static ItemSubType of(BeautyMode mode, String subType) {
        if (mode == null || subType == null || subType.isEmpty()) {
            return NONE;
        }
        switch (mode) {
            case EYE_LASHES:
                if (EYELASHES.name.equalsIgnoreCase(subType)) {
                    return EYELASHES;
                }
                return MASCARA.name.equalsIgnoreCase(subType) ? MASCARA : NONE;
            case FACE_CONTOUR:
                for (ItemSubType type : new ItemSubType[]{HIGHLIGHT, CONTOUR, HIGHLIGHT_CONTOUR}) {
                    if (type.name.equalsIgnoreCase(subType)) {
                        return type;
                    }
                }
                return NONE;
            default:
                return NONE;
        }
    }
}
