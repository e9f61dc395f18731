// Stand-in / replacement for the SDK maker's content server (which cannot be had here): turns the pattern,
// palette and texture elements of the catalogue's makeup_template.xml files into the ID-system JSON the SDK
// fetches by id (template/TemplateUtils2, template/element/*): each attribute becomes "attr_<name>", each
// child element a list under its tag name, a child with only text a string, and the text of an element
// that also has attributes or children "inner_text". File attributes (thumbnails, mask sources) become
// absolute URLs of the catalogue file they name.
package stubs.contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

final class TemplateJson {

    /** Attributes that name a file beside the template. */
    private static final Set<String> FILE_ATTRIBUTES = Set.of("thumbnail", "src", "imagesrc", "secondsrc", "shapesrc",
            "shapesrc3d", "feathersrc3d", "preview_image", "item_thumbnail", "item_thumbnail_indexed",
            "item_palette_thumbnail", "obb_path", "occluder_path");

    /** Top-level groups of a section and the payload key of their elements. */
    private static final String[][] GROUPS = {{"patterns", "pattern"}, {"palettes", "palette"}, {"textures", "texture"}};

    private TemplateJson() {
    }

    /**
     * Adds to payloads, by element guid, the pattern/palette/texture elements of every section of the template
     * (merged into one payload object when a pattern and a palette share a guid). fileUrl turns a path
     * relative to the template's folder into a URL.
     */
    static void collect(Path templateFile, Function<String, String> fileUrl, Map<String, JsonObject> payloads) throws Exception {
        Document doc;
        try (InputStream in = Files.newInputStream(templateFile)) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = f.newDocumentBuilder().parse(in);
        }
        Element makeup = doc.getDocumentElement();
        for (Element section : children(makeup, null)) {
            for (String[] group : GROUPS) {
                for (Element holder : children(section, group[0])) {
                    for (Element element : children(holder, group[1])) {
                        String guid = element.getAttribute("guid").trim();
                        if (guid.isEmpty()) continue;
                        JsonObject json = toJson(element, fileUrl).getAsJsonObject();
                        json.addProperty("attr_section", section.getTagName());
                        payloads.computeIfAbsent(guid, k -> new JsonObject()).add(group[1], json);
                    }
                }
            }
        }
    }

    private static JsonElement toJson(Element element, Function<String, String> fileUrl) {
        NamedNodeMap attrs = element.getAttributes();
        List<Element> kids = children(element, null);
        String text = ownText(element).trim();
        if (attrs.getLength() == 0 && kids.isEmpty()) return new JsonPrimitive(text);
        JsonObject o = new JsonObject();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String value = a.getNodeValue();
            if (FILE_ATTRIBUTES.contains(a.getNodeName()) && !value.isEmpty()) value = fileUrl.apply(value);
            o.addProperty("attr_" + a.getNodeName(), value);
        }
        for (Element kid : kids) {
            JsonElement list = o.get(kid.getTagName());
            if (list == null) {
                list = new JsonArray();
                o.add(kid.getTagName(), list);
            }
            list.getAsJsonArray().add(toJson(kid, fileUrl));
        }
        if (!text.isEmpty()) o.addProperty("inner_text", text);
        return o;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element e && (tag == null || tag.equals(e.getTagName()))) out.add(e);
        }
        return out;
    }

    private static String ownText(Element element) {
        StringBuilder sb = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) sb.append(n.getNodeValue());
        }
        return sb.toString();
    }
}
