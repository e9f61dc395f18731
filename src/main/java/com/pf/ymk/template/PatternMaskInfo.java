package com.pf.ymk.template;

import java.util.List;

/**
 * A mask as the template parser reads it from a pattern's pattern_mask or colored_mask.
 */
public class PatternMaskInfo extends MaskInfo {

    public PatternMaskInfo(String patternGuid, String maskIndex, List<String> masks, String profile, List<String> thumbnails,
                           String colorsGuid, List<String> obbPaths, List<String> occluderPaths, int hairWarpStrength) {
        super(patternGuid, maskIndex, masks, profile, thumbnails, colorsGuid, obbPaths, occluderPaths, hairWarpStrength);
    }
}
