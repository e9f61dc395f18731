package com.pf.ymk.template;

/**
 * Display data of a look effect's colors.
 */
public final class PackInfo {

    private PackInfo() {
    }

    /**
     * The color group an effect uses and the contrast and brightness it is shown with.
     */
    public static final class Style {
        private final String colorGroupId;
        private final int contrast;
        private final int brightness;

        public Style(String colorGroupId, int contrast, int brightness) {
            this.colorGroupId = ColorInfo.nullToEmpty(colorGroupId);
            this.contrast = contrast;
            this.brightness = brightness;
        }

        public String getColorGroupId() {
            return colorGroupId;
        }

        public int getContrast() {
            return contrast;
        }

        public int getBrightness() {
            return brightness;
        }
    }
}
