package com.torletro.youcammakeup.utility;

/**
 * Linear mapping between value ranges.
 */
public final class RangeMapper {

    private RangeMapper() {
    }

    /**
     * Maps the value from [fromMin, fromMax] onto [toMin, toMax], e.g. map(0, 100, 1, 1.5, 50)
     * gives 1.25. Values outside the source range are clamped to it.
     */
    public static float map(float fromMin, float fromMax, float toMin, float toMax, float value) {
        if (fromMax == fromMin) {
            return toMin;
        }
        float clamped = Math.max(Math.min(fromMin, fromMax), Math.min(Math.max(fromMin, fromMax), value));
        return toMin + (clamped - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }
}
