/*
 * Reads a JSON template list with Gson, picks out the usable patterns and textures, and checks
 * whether template content holds anything to store. Each ResultItem carries an id and a payload
 * whose pattern and texture start as shared sentinel instances. getPatterns and getTextures keep
 * only items that have a non-empty id and whose payload replaced a sentinel with an entry that has
 * a GUID. Patterns are dropped as well when any of their masks names an OBB or occluder path.
 */
package com.torletro.youcammakeup.template;

import android.text.TextUtils;

import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.torletro.youcammakeup.template.element.PaletteParser;
import com.torletro.youcammakeup.template.model.PatternTemplate;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.pf.common.gson.GsonHolder;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateUtils2 {
    public static class ParseResult {
        /**
         * Starts empty, so JSON without a result field still gives an empty list rather than null.
         */
        List<ResultItem> result = Collections.emptyList();

        private ParseResult() {
        }

        private boolean isEmpty() {
            return CollectionUtils.isEmpty(result);
        }

        public List<PatternTemplate> getPatterns() {
            if (isEmpty()) {
                return Collections.emptyList();
            }
            List<PatternTemplate> patterns = new ArrayList<>();
            for (ResultItem res : result) {
                if (TextUtils.isEmpty(res.id)) {
                    continue;
                }
                PatternTemplate pattern = res.payload.pattern;
                if (res.payload.hasPattern() && !TextUtils.isEmpty(pattern.attr_guid)) {
                    // Flattens every mask of every pattern_mask and keeps the pattern only when
                    // none of them is unsupported; for example, a pattern with two masks, one of
                    // which has an occluder path, is dropped.
                    if (FluentIterable.from(pattern.pattern_mask)
                            .transformAndConcat(PatternMaskFunction.getInstance())
                            .filter(UnsupportedMaskPredicate.getInstance()).isEmpty()) {
                        patterns.add(pattern);
                    } else {
                        Log.e("IdSystemParser", "pattern is filtered out by unsupportedMask, id=" + pattern.attr_guid);
                    }
                }
            }
            return patterns;

        }

        public List<IdSystemParser> getTextures() {
            if (isEmpty()) {
                return Collections.emptyList();
            }
            List<IdSystemParser> textures = new ArrayList<>();
            for (ResultItem res : result) {
                if (TextUtils.isEmpty(res.id)) {
                    continue;
                }
                IdSystemParser texture = res.payload.texture;
                if (res.payload.hasTexture() && !TextUtils.isEmpty(texture.attr_guid)) {
                    textures.add(texture);
                }
            }
            return textures;
        }
    }

    public static class ResultItem {
        final String id;
        final TemplatePayload payload;

        public ResultItem() {
            id = "";
            payload = new TemplatePayload();
        }
    }

    static class TemplatePayload {
        /**
         * Sentinel defaults: hasPattern and hasTexture test by reference, so only an instance
         * other than these counts as present.
         */
        final PatternTemplate pattern = PatternTemplate.DEFAULT;
        final PaletteParser palette = PaletteParser.INSTANCE;
        final IdSystemParser texture = IdSystemParser.INSTANCE;

        private TemplatePayload() {
        }

        boolean hasPattern() {
            return pattern != PatternTemplate.DEFAULT;
        }

        boolean hasTexture() {
            return texture != IdSystemParser.INSTANCE;
        }
    }

    /**
     * The data when it holds something to store, else absent.
     */
    public static Optional<TemplateUtils.TemplateData> process(TemplateUtils.TemplateData data) {
        return TemplateResults.ifHasContent(data);
    }

    public static ParseResult parse(String content) {
        // Gson returns null for null or empty content and throws JsonSyntaxException for malformed
        // JSON.
        return GsonHolder.GSON.fromJson(content, ParseResult.class);
    }

    public static Optional<TemplateUtils.TemplateContent> ifHasContent(TemplateUtils.TemplateContent content) {
        // Present when content is non-null and has at least one pattern or palette, so zero
        // patterns with two palettes is present and zero of both is absent; patterns and palettes
        // must themselves be non-null.
        return content != null && (!content.patterns.isEmpty() || !content.palettes.isEmpty()) ? Optional.of(content) : Optional.<TemplateUtils.TemplateContent>absent();
    }
}
