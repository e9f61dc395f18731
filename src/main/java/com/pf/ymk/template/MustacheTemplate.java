package com.pf.ymk.template;

/**
 * A mustache pattern as the stylist needs it: its guid and its texture support value.
 */
public class MustacheTemplate {
    private final String guid;
    private final String textureSupportedValue;

    public MustacheTemplate(String guid, String textureSupportedValue) {
        this.guid = ColorInfo.nullToEmpty(guid);
        this.textureSupportedValue = ColorInfo.nullToEmpty(textureSupportedValue);
    }

    public MustacheTemplate(PatternTemplate pattern) {
        this(pattern.getGuid(), pattern.getTextureSupportedMode());
    }

    public String getGuid() {
        return guid;
    }

    public String getTextureSupportedValue() {
        return textureSupportedValue;
    }
}
