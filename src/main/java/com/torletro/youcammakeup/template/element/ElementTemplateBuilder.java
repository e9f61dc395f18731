/*
 * Turns a set of string attributes into template data: one TemplateEntry built from the text,
 * intensity and guid, at most one TemplateComponent linked to that entry by its id, and an
 * optional SKU guid, all passed to TemplateUtils2.process for the final Optional result. The
 * public method hands its own receiver to a static helper that does the work.
 */
package com.torletro.youcammakeup.template.element;

import android.text.TextUtils;

import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils2;
import com.google.common.base.Optional;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateComponent;
import com.pf.ymk.template.TemplateEntry;

public class ElementTemplateBuilder {

    // Instance with every attribute left blank.
    public static final ElementTemplateBuilder instance = new ElementTemplateBuilder();
    /**
     * All attributes are final and set only in the private constructor, so on the shared instance
     * every one is the empty string.
     */
    public final String attr_sku_guid;
    public final String attr_guid;
    public final String attr_color_number;
    public final String attr_intensity;
    public final String inner_text;

    private ElementTemplateBuilder() {
        attr_sku_guid = "";
        attr_guid = "";
        attr_color_number = "";
        attr_intensity = "";
        inner_text = "";
    }

    public Optional<TemplateUtils.TemplateData> toTemplateData(String str, YMKPrimitiveData.SourceType download) {
        return toTemplateData(this, str, download);
    }

    private static Optional<TemplateUtils.TemplateData> toTemplateData(ElementTemplateBuilder builder, String str, YMKPrimitiveData.SourceType download) {
        // ThreadChecks.verify runs before anything is built, so a failing check stops the method
        // before any id is made.
        ThreadChecks.verify();
        Checks.checkNotNull(builder);
        TemplateUtils.TemplateData templateData = new TemplateUtils.TemplateData();
        // An empty SKU guid adds nothing, so for the shared instance skuGuids stays empty while
        // the component below still receives the empty guid.
        if (!TextUtils.isEmpty(builder.attr_sku_guid)) {
            templateData.skuGuids.add(builder.attr_sku_guid);
        }
        // The new entry id is passed again as the component's second argument, which is what ties
        // the component to this entry.
        String id = TemplateUtils.newId();
        String extraData = YMKPrimitiveData.ExtraData.Factory.create("", "", String.valueOf(false), String.valueOf(-1), "", String.valueOf(-1), null).toString();
        TemplateEntry entry = new TemplateEntry(id, str, TemplateUtils.escapeText(builder.inner_text.trim()), String.valueOf(builder.attr_intensity), download.name(), extraData, builder.attr_guid, "");
        templateData.templates.add(entry);
        // A component is added only when PaletteParser.exists returns false for this guid and
        // source; otherwise the data holds the entry alone.
        if (!PaletteParser.exists(builder.attr_guid, download)) {
            // The boolean argument is true only when the source is SourceType.DOWNLOAD.
            TemplateComponent component = new TemplateComponent(builder.attr_guid, entry.getId(), 1, "", "", download.name(), TemplateUtils.DEFAULT_VALUE, -1, download == YMKPrimitiveData.SourceType.DOWNLOAD, builder.attr_sku_guid, str, builder.attr_color_number, "");
            templateData.components.add(component);
        }
        return TemplateUtils2.process(templateData);
    }
}
