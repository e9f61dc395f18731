package com.pf.ymk.template;

/**
 * A built-in palette to be stored: its id (the color group of its colors) and extra data; the
 * header names it and its template version.
 */
public class PaletteTemplate {
    private final String paletteId;
    private final String extraData;

    public PaletteTemplate(String paletteId, String extraData) {
        this.paletteId = ColorInfo.nullToEmpty(paletteId);
        this.extraData = ColorInfo.nullToEmpty(extraData);
    }

    public String getPaletteId() {
        return paletteId;
    }

    public String getExtraData() {
        return extraData;
    }

    public static final class Header {
        private final String guid;
        private final String type;

        public Header(String guid, String type) {
            this.guid = ColorInfo.nullToEmpty(guid);
            this.type = ColorInfo.nullToEmpty(type);
        }

        public String getGuid() {
            return guid;
        }

        /**
         * The template version of the palette, as text.
         */
        public String getType() {
            return type;
        }
    }
}
