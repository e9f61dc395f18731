package com.pf.ymk.template;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Locale;

/**
 * Localized text of a template item (a name or a description): one entry per TemplateConsts
 * locale, as JSON.
 */
public class TemplateData {
    private final JSONObject json;

    public TemplateData() {
        this.json = new JSONObject();
        for (TemplateConsts.LocaleEnum locale : TemplateConsts.LocaleEnum.values()) {
            put(json, locale.name(), "");
        }
    }

    public TemplateData(String jsonText) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(TextUtils.isEmpty(jsonText) ? "{}" : jsonText);
        } catch (JSONException e) {
            parsed = new JSONObject();
            put(parsed, TemplateConsts.LocaleEnum.def.name(), jsonText);
        }
        this.json = parsed;
    }

    /**
     * Reads one child element per locale (&lt;enu&gt;, &lt;cht&gt;, ...) of the given node.
     */
    public TemplateData(Node node) {
        this();
        if (node instanceof Element) {
            Element element = (Element) node;
            for (TemplateConsts.LocaleEnum locale : TemplateConsts.LocaleEnum.values()) {
                NodeList list = element.getElementsByTagName(locale.name());
                if (list.getLength() > 0) {
                    put(json, locale.name(), list.item(0).getTextContent().trim());
                }
            }
        }
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }

    /**
     * The text for the device language, else the default one, else the English one.
     */
    public String getText() {
        return TemplateConsts.localizedText(json.toString(), Locale.getDefault());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
