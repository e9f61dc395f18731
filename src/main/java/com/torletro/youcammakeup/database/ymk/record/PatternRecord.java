package com.torletro.youcammakeup.database.ymk.record;

/**
 * A pattern used by a palette: the pattern's id, the palette's id and the palette colors the
 * pattern uses (for example "0, 2").
 */
public final class PatternRecord {
    private final String patternId;
    private final String paletteId;
    private final String colorIndexes;

    public PatternRecord(String patternId, String paletteId, String colorIndexes) {
        this.patternId = patternId;
        this.paletteId = paletteId;
        this.colorIndexes = colorIndexes;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getPaletteId() {
        return paletteId;
    }

    public String getColorIndexes() {
        return colorIndexes;
    }
}
