package com.torletro.youcammakeup.template.model;

import java.util.Collections;
import java.util.List;

/**
 * A pattern as the content server sends it in JSON (the Gson model of a "pattern" payload). The
 * fields are set in the constructors so that Gson's values are the ones read.
 */
public class PatternTemplate {
    /**
     * Stands for "no pattern in this payload"; compared by identity.
     */
    public static final PatternTemplate DEFAULT = new PatternTemplate();

    public final String attr_guid;
    public final String attr_thumbnail;
    public final String attr_sku_guid;
    public final List<PatternMask> pattern_mask;

    public PatternTemplate() {
        attr_guid = "";
        attr_thumbnail = "";
        attr_sku_guid = "";
        pattern_mask = Collections.emptyList();
    }

    public static class PatternMask {
        public final List<Mask> mask;

        public PatternMask() {
            mask = Collections.emptyList();
        }
    }

    public static class Mask {
        public final String attr_src;
        public final String attr_position;
        public final String attr_obb_path;
        public final String attr_occluder_path;

        public Mask() {
            attr_src = "";
            attr_position = "";
            attr_obb_path = "";
            attr_occluder_path = "";
        }
    }
}
