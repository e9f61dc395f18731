/*
 * Builds an eye shadow payload from a list of colour slots. A null list becomes empty, and the
 * superclass copies the list, so changing the builder's list after build does not alter the data.
 */
package com.pf.makeupcam.camera;

import java.util.Collections;
import java.util.List;

/**
 * Eye shadow data built from effect parameters: the colour slots as a payload.
 */
public final class EyeShadowData extends EyeShadowPayload {

    private EyeShadowData(List<ColorEntry> colorEntries) {
        super(colorEntries);
    }

    public static final class Builder {
        private List<ColorEntry> colors = Collections.emptyList();

        public Builder() {
        }

        public Builder setColors(List<ColorEntry> colors) {
            this.colors = colors == null ? Collections.<ColorEntry>emptyList() : colors;
            return this;
        }

        public EyeShadowData build() {
            return new EyeShadowData(colors);
        }
    }
}
