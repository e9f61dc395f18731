package com.torletro.youcammakeup.template;

import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.torletro.youcammakeup.template.model.PatternTemplate;

import java.util.List;

/**
 * Parses the content server's answer to a request for templates by id: a JSON object with a
 * "result" array of {"id": ..., "payload": {"pattern": {...}, "palette": {...}, "texture": {...}}}
 * (the shape TemplateUtils2 reads).
 */
public final class TemplateJsonParser {

    private TemplateJsonParser() {
    }

    public static Template parse(String json) {
        return new Template(TemplateUtils2.parse(json));
    }

    /**
     * The templates of one answer.
     */
    public static final class Template {
        private final TemplateUtils2.ParseResult result;

        Template(TemplateUtils2.ParseResult result) {
            this.result = result;
        }

        public List<PatternTemplate> getPatterns() {
            return result.getPatterns();
        }

        public List<IdSystemParser> getTextures() {
            return result.getTextures();
        }
    }
}
