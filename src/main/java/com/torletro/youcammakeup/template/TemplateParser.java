/*
 * Reads one makeup template XML file and turns it into records collected in the TemplateData of a
 * ParseResult: patterns with their masks, palettes and their colors, standalone colors, styles,
 * textures, looks with their effects, translations, pattern and palette bindings, and download
 * components. parse2 drives the whole walk: it opens the file, parses each section tag listed in
 * TemplateConsts.sectionTags, then the presets, then decides which referenced guids still need a
 * download, and finally reads the translation blocks. Later steps look up what earlier steps
 * stored in data, so sections must come before presets and presets before component resolution.
 * Any failure stops the walk, keeps whatever was already added to data and stores the error in the
 * result.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.color.ColorDao;
import com.torletro.youcammakeup.database.ymk.look.LookCategoryInfo;
import com.torletro.youcammakeup.database.ymk.look.LookInfo;
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteStyle;
import com.torletro.youcammakeup.database.ymk.palette.PaletteTexture;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.torletro.youcammakeup.database.ymk.style.StyleInfo;
import com.torletro.youcammakeup.database.ymk.tattoo.TattooMaskInfo;
import com.torletro.youcammakeup.database.ymk.translation.TranslationInfo;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkConfig;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.PaletteInfo;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.PatternMaskInfo;
import com.pf.ymk.template.PresetEffect;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplatePaths;
import com.pf.ymk.template.TextureInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one template source and one ParseResult and keeps no parse state of its own, since every
 * record goes straight into the result's data; calling parse2 twice on one instance would add
 * every list record a second time.
 */
class TemplateParser {

    /**
     * Default color extra as a string. getLevelColorEntry stores it as the whole extra of a level
     * color whose text is not 12 characters long, and every getColorEntry call receives it as an
     * argument.
     */
    private final String defaultPrimitiveData = YMKPrimitiveData.ColorData.ExtraJson.createDefault().toString();
    /**
     * Prefix joined directly to every relative path taken from the XML (masks, thumbnails,
     * previews) and to the file name, with no separator added, so it has to end with whatever
     * separator those paths need.
     */
    private final String baseDir;
    private final String filePath;
    /**
     * Receives the error when parsing fails; its data is the same object as the data field, and
     * the find helpers reach the parsed records through result.data.
     */
    private final TemplateUtils.ParseResult result;
    /**
     * Origin of the template. Its name is stamped on the records built here, DOWNLOAD marks
     * patterns, palettes and looks as downloaded, and SKU lets palettes that already exist in the
     * database be parsed again.
     */
    private final YMKPrimitiveData.SourceType sourceType;
    /**
     * Aggregate that every parse step writes into; later steps read back what earlier ones stored,
     * for example parseLookPattern checks data.palettes before it synthesizes a palette.
     */
    private final TemplateUtils.TemplateData data;
    /**
     * Used only by existsInDatabase to check whether a palette guid is already stored;
     * getEngineColor opens its own readable database instead of using this one.
     */
    private final SQLiteDatabase database;

    /**
     * Only copies references; nothing is read until parse2. filePath is plain concatenation, so a
     * baseDir of dir/ and a fileName of t.xml give dir/t.xml.
     */
    TemplateParser(SQLiteDatabase database, TemplateUtils.TemplateSource source, TemplateUtils.ParseResult r) {
        this.database = database;
        this.result = r;
        this.data = r.data;
        this.baseDir = source.baseDir;
        this.filePath = source.baseDir + source.fileName;
        this.sourceType = source.sourceType;
    }

    /**
     * Null or empty ids count as absent without touching the database, which lets parseLookPattern
     * pass a palette id that may still be null.
     */
    private boolean existsInDatabase(String id) {
        return !TextUtils.isEmpty(id) && PaletteDao.exists(database, id);
    }

    /**
     * Runs the whole parse into data. It returns nothing and reports failure only through
     * result.error, so callers must check that field rather than expect an exception.
     */
    protected void parse2() {
        Document doc;
        InputStream is = null;
        try {
            // indexOf(...) == 0 is a prefix test; the prefix is cut off so the asset manager
            // receives a path relative to the assets root.
            if (filePath.indexOf("assets://") == 0) {
                is = AppContext.getContext().getAssets().open(filePath.substring("assets://".length()));
            } else {
                is = new FileInputStream(filePath);
            }
            // Builds the full DOM tree in memory; normalize merges adjacent text nodes so the
            // getTextContent().trim() reads later see each value as one string.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            doc.getDocumentElement().normalize();
            // Only the first makeup element is used; without one, item(0) is null and the next
            // line throws, which ends up in result.error. Every lookup from here on uses
            // getElementsByTagName, which matches descendants at any depth, not only direct
            // children.
            Element makeup = (Element) doc.getElementsByTagName("makeup").item(0);
            // The version is handed to every section and preset parser; it decides whether
            // thumbnail paths are rewritten and is stored on patterns, palettes, looks and preset
            // effects.
            float version = TemplateConsts.parseVersion(makeup.getAttribute("version"));
            // Sections are parsed in the order of TemplateConsts.sectionTags; for each tag only
            // the first matching element below makeup is used, and a tag with no element is
            // skipped.
            for (String tagName : TemplateConsts.sectionTags) {
                NodeList sectionRawData = makeup.getElementsByTagName(tagName);
                if (sectionRawData.getLength() != 0) {
                    parseSection(tagName, (Element) sectionRawData.item(0), version);
                }
            }
            // Presets come after all sections because parseLookPattern resolves palette ids and
            // wig engine colors against the palettes and palette colors the sections have already
            // added.
            NodeList presets = makeup.getElementsByTagName("preset");
            parsePresets(presets, version);
            // Must run after sections and presets: it walks the binding maps filled by both and
            // checks data.patterns, data.palettes and data.textures to decide which referenced
            // guids need a download component.
            resolveComponents();
            // Translation blocks only add TranslationInfo rows and depend on nothing parsed before
            // them.
            NodeList translations = makeup.getElementsByTagName("Translation");
            parseLocalizedNames(translations);
        } catch (Throwable e) {
            // Any Throwable, including a malformed number or a missing required element, stops the
            // walk at that point; records already added to data stay there, so a failed parse can
            // leave partial data next to the error.
            Log.e("TemplateParser", "TemplateParser.parse()", e);
            result.error = e;
        } finally {
            // Runs on success and on failure; is is still null when opening the stream itself
            // failed.
            IO.closeQuietly(is);
        }
    }

    /**
     * Turns guids that bindings reference but this template does not define into download
     * components, using the section name of the palette that made the reference to pick the
     * download item type. Each pass compares every binding with every palette or pattern, so the
     * cost grows with their product.
     */
    private void resolveComponents() {
        // Palette to pattern bindings: for each binding whose palette was parsed, the bound
        // pattern is queued unless data.patterns already holds it; a binding whose palette guid
        // matches no parsed palette adds nothing.
        for (List<PatternPaletteInfo> palettesBinding : data.palettePatternBindings.values()) {
            for (PatternPaletteInfo binding : palettesBinding) {
                for (PaletteInfo palette : data.palettes) {
                    if (palette.getGuid().equals(binding.getPaletteGuid())) {
                        addDownloadComponentIfAbsent(binding.getPatternGuid(), palette.getSectionName());
                    }
                }
            }
        }
        // Pattern to palette bindings: each binding whose pattern was parsed reports its palette
        // through onPaletteReferenced, with the pattern's section name.
        for (List<PatternPaletteInfo> patternsBinding : data.patternPaletteBindings.values()) {
            for (PatternPaletteInfo binding : patternsBinding) {
                for (PatternInfo pattern : data.patterns) {
                    if (pattern.getGuid().equals(binding.getPatternGuid())) {
                        onPaletteReferenced(binding.getPaletteGuid(), pattern.getSectionName());
                    }
                }
            }
        }
        // Palette textures: a texture named by a parsed palette is queued unless data.textures
        // already holds a texture with exactly that guid.
        for (PaletteTexture binding : data.paletteTextures) {
            for (PaletteInfo palette : data.palettes) {
                if (palette.getGuid().equals(binding.getPaletteGuid())) {
                    addTextureIfMissing(binding.getTextureGuid(), palette.getSectionName());
                }
            }
        }
    }

    private void addDownloadComponent(String guid, String sectionName) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        TemplateUtils.DownloadComponent comp = new TemplateUtils.DownloadComponent(
                guid,
                TemplateUtils.DownloadComponent.Type.ID_SYSTEM,
                TemplateConsts.toDownloadItemType(sectionName),
                sourceType
        );
        // Stored under its guid, so a guid referenced from several places ends up as one component
        // described by the call that came last.
        data.downloadComponents.put(guid, comp);
    }

    /**
     * Skips guids naming a pattern already parsed from this template (isGroup searches
     * data.patterns); every other non-empty guid is queued.
     */
    private void addDownloadComponentIfAbsent(String guid, String sectionName) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        if (!isGroup(guid)) {
            addDownloadComponent(guid, sectionName);
        }
    }

    /**
     * Same rule as addDownloadComponentIfAbsent, but the guid is tested against the parsed
     * textures instead of the parsed patterns.
     */
    private void addTextureIfMissing(String guid, String sectionName) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        if (!isTexture(guid)) {
            addDownloadComponent(guid, sectionName);
        }
    }

    /**
     * Dispatches each direct child of a section element to the parser for its kind; children with
     * other names, including whitespace text nodes, are ignored. Engine colors are collected once
     * per section and only the standalone color list uses them.
     */
    private void parseSection(String sectionName, Element section, float templateVersion) throws JSONException {
        // getEngineColors searches at any depth, so an engine_colors block nested inside a palette
        // of this section is picked up here too when it is the first one in document order.
        List<String> sectionEngineColors = getEngineColors(section);
        NodeList sectionLooks = section.getChildNodes();
        for (int j = 0; j < sectionLooks.getLength(); j++) {
            Node child = sectionLooks.item(j);
            // Each pattern element under patterns becomes one pattern record through parseLook,
            // and the section name becomes its panel mode.
            if (child.getNodeName().equals("patterns")) {
                NodeList patterns = ((Element) child).getElementsByTagName("pattern");
                for (int k = 0; k < patterns.getLength(); k++) {
                    parseLook(sectionName,
                              (Element) patterns.item(k),
                              templateVersion
                    );
                }
            } else if (child.getNodeName().equals("colors")) {
                parseColors(sectionName, (Element) child, sectionEngineColors, templateVersion);
            } else if (child.getNodeName().equals("palettes")) {
                parsePalettes(sectionName, (Element) child, templateVersion);
            } else if (child.getNodeName().equals("styles")) {
                parseStyles((Element) child);
            } else if ("textures".equals(child.getNodeName())) {
                parseTextures((Element) child, templateVersion);
            }
        }
    }

    /**
     * Builds one PatternInfo from a pattern element together with its masks, tattoo masks and
     * bindings to colors and palettes. Masks and tattoo masks are buffered and added only when
     * every required file exists, but colored-mask colors, bindings and the sku guid are written
     * to data at once, so they remain even when the pattern itself is rejected.
     */
    private void parseLook(String sectionName, Element pattern, float version) throws JSONException {
        String patternId = pattern.getAttribute("guid");
        // Patterns parsed from a section are always marked as edit mode; no attribute of the
        // element changes this.
        String patternSupportMode = PanelDataCenter.SupportMode.EDIT.name();
        String patternThumbnail = pattern.getAttribute("thumbnail");
        // The version fix is applied to the raw attribute, before baseDir is prepended further
        // down.
        patternThumbnail = fixThumbnailUrl(patternThumbnail, version);
        String textureSupportedModeString = pattern.getAttribute("texture_supported_mode");
        String patternHiddenInRoom = pattern.getAttribute("hidden_in_room");
        String patternWigColoringMode = pattern.getAttribute("wig_coloring_mode");
        String patternIsFaceArtLayer2 = pattern.getAttribute("face_art_layer2");
        String patternWigShapeMode = pattern.getAttribute("wig_model_mode");
        String patternHatSubType = pattern.getAttribute("type");
        String patternOmbreRange = pattern.getAttribute("ombre_range");
        String patternOmbreLineOffset = pattern.getAttribute("ombre_line_offset");
        String skuGUID = pattern.getAttribute("sku_guid");
        String patternWidthEnlarge = pattern.getAttribute("width_enlarge");
        String patternUpperEnlarge = pattern.getAttribute("upper_enlarge");
        String patternLowerEnlarge = pattern.getAttribute("lower_enlarge");
        // Recorded before any validation, so the sku guid stays in data.skuGuids even when the
        // pattern is rejected, and an absent attribute adds an empty string because getAttribute
        // returns one.
        data.skuGuids.add(skuGUID);

        // Localized names come from the first name element at any depth inside the pattern and are
        // stored as a JSON string.
        String patternName = resolveNameJson(pattern.getElementsByTagName("name")).toString();

        NodeList patternMasks = pattern.getElementsByTagName("pattern_mask");
        NodeList tattooMasks = pattern.getElementsByTagName("tattoo_mask");
        NodeList lipstickMaterials = pattern.getElementsByTagName("lipstick_profile");
        NodeList coloredMasks = pattern.getElementsByTagName("colored_mask");
        // Matches color elements at any depth, so colors nested inside colored_mask masks are
        // found here as well and, when they carry a guid, also become pattern to color bindings
        // below.
        NodeList patternColors = pattern.getElementsByTagName("color");
        // Only the first palettes element is read further down.
        NodeList patternPalettes = pattern.getElementsByTagName("palettes");
        NodeList eyebrowMasks = pattern.getElementsByTagName("eyebrow_mode");
        NodeList eyebrowMasks3D = pattern.getElementsByTagName("eyebrow_mode_3d");

        // valid turns false on the first missing required file; each mask loop checks it, so one
        // failure skips all remaining mask kinds and the pattern is not added.
        boolean valid = true;
        String patternHidden = "";
        // Union of the position flags of all pattern masks; two masks with different positions
        // leave both flags set in the value stored on the PatternInfo.
        int patternMaskPosition = 0;
        List<PatternMaskInfo> papList = new ArrayList<>();
        List<TattooMaskInfo> tattooList = new ArrayList<>();
        // Overwritten by every pattern mask, so the last mask's defaultcolor and defaultcolorguid
        // win, even when they are empty.
        String defaultColor = "";
        String defaultColorId = "";
        for (int j = 0; j < patternMasks.getLength() && valid; j++) {
            // k restarts at 0 for each pattern_mask element, so masks in different pattern_mask
            // elements can receive the same 1-based name.
            NodeList patternMasksChild = ((Element) patternMasks.item(j)).getElementsByTagName("mask");
            for (int k = 0; k < patternMasksChild.getLength(); k++) {
                Element mask = ((Element) patternMasksChild.item(k));
                String patternMaskSrcAttr = mask.getAttribute("src");
                // resolvePath keeps an empty attribute empty and prefixes baseDir otherwise; the
                // raw src attribute is kept separately for the server fallback below.
                String patternMaskSrc = resolvePath(patternMaskSrcAttr);
                String patternMaskImgSrc = mask.getAttribute("imagesrc");
                patternMaskImgSrc = resolvePath(patternMaskImgSrc);
                String patternObbPath = mask.getAttribute("obb_path");
                patternObbPath = resolvePath(patternObbPath);
                String patternOccludePath = mask.getAttribute("occluder_path");
                patternOccludePath = resolvePath(patternOccludePath);
                String pos = mask.getAttribute("position");
                TemplateConsts.PatternPosition position = TemplateConsts.PatternPosition.fromString(pos);
                // The flag from the raw position attribute is merged into patternMaskPosition; the
                // same raw text also goes into the profile JSON.
                patternMaskPosition |= position.getFlag();
                // Use the server copy when the mask is not available locally.
                if (!TextUtils.isEmpty(patternMaskSrcAttr) && !TemplateUtils.isFileAvailable(patternMaskSrc)) {
                    // The server location is the base URL joined with the raw relative attribute,
                    // not the resolved local path. A missing src file is therefore never an error,
                    // while a missing imagesrc is.
                    patternMaskSrc = NetworkConfig.getBaseUrl() + patternMaskSrcAttr;
                }

                // An imagesrc that is named but not on disk has no server fallback, so it rejects
                // the whole pattern; the break also skips the remaining masks.
                if (!TextUtils.isEmpty(patternMaskImgSrc) && !TemplateUtils.isFileAvailable(patternMaskImgSrc)) {
                    valid = false;
                    break;
                }
                defaultColor = mask.getAttribute("defaultcolor");
                defaultColorId = mask.getAttribute("defaultcolorguid");
                // hair_warping_strength goes through TemplateConsts.toInt, which receives an empty
                // string when the attribute is absent.
                int patternMaskHairWarpStrength = TemplateConsts.toInt(mask.getAttribute("hair_warping_strength"));
                // Collects the mask's geometry attributes under their XML names; a missing
                // attribute is stored as an empty string, since getAttribute returns one.
                JSONObject proflieJson = new JSONObject();
                proflieJson.put("position", mask.getAttribute("position"));
                proflieJson.put("eyeleft", mask.getAttribute("eyeleft"));
                proflieJson.put("eyetop", mask.getAttribute("eyetop"));
                proflieJson.put("eyeright", mask.getAttribute("eyeright"));
                proflieJson.put("eyebottom", mask.getAttribute("eyebottom"));
                proflieJson.put("eyeshadowside", mask.getAttribute("eyeshadowside"));
                String shapesrc = mask.getAttribute("shapesrc");
                shapesrc = resolvePath(shapesrc);
                // File-path entries are resolved against baseDir and passed through
                // TemplatePaths.encode, while numeric attributes are stored as read.
                proflieJson.put("shapesrc", TemplatePaths.encode(shapesrc));
                proflieJson.put("browhead", mask.getAttribute("browhead"));
                proflieJson.put("browtop", mask.getAttribute("browtop"));
                proflieJson.put("browtail", mask.getAttribute("browtail"));
                proflieJson.put("basicbrowhead", mask.getAttribute("basicbrowhead"));
                proflieJson.put("basicbrowtop", mask.getAttribute("basicbrowtop"));
                proflieJson.put("basicbrowtail", mask.getAttribute("basicbrowtail"));
                proflieJson.put("basiceyehead", mask.getAttribute("basiceyehead"));
                proflieJson.put("basiceyetop", mask.getAttribute("basiceyetop"));
                proflieJson.put("basiceyetail", mask.getAttribute("basiceyetail"));
                // 3D Eyebrow
                shapesrc = mask.getAttribute("shapesrc3d");
                shapesrc = resolvePath(shapesrc);
                proflieJson.put("shapesrc3d", TemplatePaths.encode(shapesrc));
                proflieJson.put("browhead3d", mask.getAttribute("browhead3d"));
                proflieJson.put("browtop3d", mask.getAttribute("browtop3d"));
                proflieJson.put("browtail3d", mask.getAttribute("browtail3d"));
                proflieJson.put("browcurvature", mask.getAttribute("browcurvature"));
                proflieJson.put("browthickness", mask.getAttribute("browthickness"));
                proflieJson.put("browpositionx", mask.getAttribute("browpositionx"));
                proflieJson.put("browpositiony", mask.getAttribute("browpositiony"));
                proflieJson.put("browdefinition", mask.getAttribute("browdefinition"));
                proflieJson.put("oversizedratio", mask.getAttribute("oversizedratio"));
                proflieJson.put("upperhead3d", mask.getAttribute("upperhead3d"));
                proflieJson.put("uppermiddle3d", mask.getAttribute("uppermiddle3d"));
                proflieJson.put("uppertail3d", mask.getAttribute("uppertail3d"));
                proflieJson.put("lowerhead3d", mask.getAttribute("lowerhead3d"));
                proflieJson.put("lowermiddle3d", mask.getAttribute("lowermiddle3d"));
                proflieJson.put("lowertail3d", mask.getAttribute("lowertail3d"));
                // feathersrc3d is resolved against baseDir but, unlike shapesrc3d, secondsrc and
                // imagesrc, not passed through TemplatePaths.encode.
                proflieJson.put("feathersrc3d", resolvePath(mask.getAttribute("feathersrc3d")));
                proflieJson.put("browgoldenratio", mask.getAttribute("browgoldenratio"));
                proflieJson.put("browmatchthickness", mask.getAttribute("browmatchthickness"));
                proflieJson.put("browheadlocation", mask.getAttribute("browheadlocation"));
                proflieJson.put("browtaillocation", mask.getAttribute("browtaillocation"));
                proflieJson.put("imagesrc", TemplatePaths.encode(patternMaskImgSrc));

                // Hair
                proflieJson.put("modelanchorleft", mask.getAttribute("modelanchorleft"));
                proflieJson.put("modelanchorright", mask.getAttribute("modelanchorright"));
                proflieJson.put("modelanchorlefttop", mask.getAttribute("modelanchorlefttop"));
                proflieJson.put("modelanchorleftbottom", mask.getAttribute("modelanchorleftbottom"));
                proflieJson.put("modelanchorrighttop", mask.getAttribute("modelanchorrighttop"));
                proflieJson.put("modelanchorrightbottom", mask.getAttribute("modelanchorrightbottom"));
                proflieJson.put("eyewearwidth", mask.getAttribute("eyewearwidth"));
                shapesrc = mask.getAttribute("secondsrc");
                shapesrc = resolvePath(shapesrc);
                proflieJson.put("secondsrc", TemplatePaths.encode(shapesrc));
                // Eyes
                proflieJson.put("modelanchorlefteye", mask.getAttribute("modelanchorlefteye"));
                proflieJson.put("modelanchorrighteye", mask.getAttribute("modelanchorrighteye"));
                // Face
                proflieJson.put("modelanchorleftface", mask.getAttribute("modelanchorleftface"));
                proflieJson.put("modelanchorrightface", mask.getAttribute("modelanchorrightface"));

                // Wig Shadow Strength
                proflieJson.put("wigshadowstrength", mask.getAttribute("wigshadowstrength"));

                String papProfile = proflieJson.toString();
                // Each mask becomes its own PatternMaskInfo named by its 1-based position, with
                // one-element lists for the mask, obb and occluder paths; the thumbnail and colors
                // guid stay empty because only colored masks have them.
                papList.add(new PatternMaskInfo(
                        patternId,
                        String.valueOf(k + 1),
                        Collections.singletonList(patternMaskSrc),
                        papProfile,
                        Collections.singletonList(""),
                        "" /* colors guid */,
                        Collections.singletonList(patternObbPath),
                        Collections.singletonList(patternOccludePath),
                        patternMaskHairWarpStrength
                ));
            }
        }

        // Tattoo masks: every src must exist locally, there is no server fallback, and the first
        // missing one rejects the pattern and stops this loop.
        for (int j = 0; j < tattooMasks.getLength() && valid; j++) {
            NodeList patternMasksChild = ((Element) tattooMasks.item(j)).getElementsByTagName("mask");
            for (int k = 0; k < patternMasksChild.getLength(); k++) {
                Element mask = ((Element) patternMasksChild.item(k));
                String src = mask.getAttribute("src");
                src = resolvePath(src);
                JSONObject profileJson = new JSONObject();
                profileJson.put("eyeleft", mask.getAttribute("eyeleft"));
                profileJson.put("eyetop", mask.getAttribute("eyetop"));
                profileJson.put("eyeright", mask.getAttribute("eyeright"));
                profileJson.put("eyebottom", mask.getAttribute("eyebottom"));
                profileJson.put("browhead", mask.getAttribute("browhead"));
                profileJson.put("browtop", mask.getAttribute("browtop"));
                profileJson.put("browtail", mask.getAttribute("browtail"));
                profileJson.put("side", mask.getAttribute("side"));
                profileJson.put("position", mask.getAttribute("position"));
                profileJson.put("blend_mode", mask.getAttribute("blend_mode"));
                profileJson.put("intensity", mask.getAttribute("intensity"));
                String profileStr = profileJson.toString();
                // The profile is kept only when the file exists; the mask's name is its 1-based
                // index within its tattoo_mask element.
                if (TemplateUtils.isFileAvailable(src)) {
                    String patternMaskName = String.valueOf(k + 1);
                    TattooMaskInfo item = new TattooMaskInfo(
                            patternId,
                            patternMaskName,
                            Collections.singletonList(src),
                            profileStr,
                            "",
                            ""
                    );
                    tattooList.add(item);
                } else {
                    valid = false;
                    break;
                }
            }
        }

        // has colored mask
        for (int j = 0; j < coloredMasks.getLength() && valid; j++) {
            // Colored masks: src must exist locally and secondsrc only when it is given; the
            // thumbnail is resolved but never checked.
            NodeList patternMasksChild = ((Element) coloredMasks.item(j)).getElementsByTagName("mask");
            for (int k = 0; k < patternMasksChild.getLength(); k++) {
                Element mask = ((Element) patternMasksChild.item(k));
                String src = mask.getAttribute("src");
                String src2 = mask.getAttribute("secondsrc");
                String thumb = mask.getAttribute("thumbnail");
                src = resolvePath(src);
                thumb = resolvePath(thumb);
                src2 = resolvePath(src2);
                int patternMaskHairWarpStrength = TemplateConsts.toInt(mask.getAttribute("hair_warping_strength"));
                if (TemplateUtils.isFileAvailable(src) &&
                        (TextUtils.isEmpty(src2) || TemplateUtils.isFileAvailable(src2))) { // secondsrc is not required field
                    JSONObject proflieJson = new JSONObject();

                    // Hair
                    proflieJson.put("modelanchorleft", mask.getAttribute("modelanchorleft"));
                    proflieJson.put("modelanchorright", mask.getAttribute("modelanchorright"));
                    proflieJson.put("modelanchorlefttop", mask.getAttribute("modelanchorlefttop"));
                    proflieJson.put("modelanchorleftbottom", mask.getAttribute("modelanchorleftbottom"));
                    proflieJson.put("modelanchorrighttop", mask.getAttribute("modelanchorrighttop"));
                    proflieJson.put("modelanchorrightbottom", mask.getAttribute("modelanchorrightbottom"));
                    proflieJson.put("eyewearwidth", mask.getAttribute("eyewearwidth"));
                    proflieJson.put("secondsrc", TemplatePaths.encode(!TextUtils.isEmpty(src2) ? src2 : ""));

                    String papProfile = proflieJson.toString();
                    // A fresh colors guid per mask links the colors parsed from this mask to the
                    // PatternMaskInfo built below.
                    String colorsGuid = TemplateUtils.newGuid();

                    // parse color data
                    NodeList colors = mask.getElementsByTagName("color");
                    // Colors go into data.colors at once, before later masks are checked, so they
                    // stay even when a later mask rejects the pattern. They carry intensity -1, no
                    // shimmer, no shine and no engine color.
                    for (int l = 0; l < colors.getLength(); l++) {
                        ColorInfo color = getColorEntry(
                                colorsGuid,
                                colors.item(l),
                                -1 /* intensity */,
                                false /* isShimmer */,
                                -1 /* shimmerIntensity */,
                                -1 /* shineIntensity */,
                                sectionName,
                                null /* engineColorStr */,
                                null /* hairDyeMode */,
                                defaultPrimitiveData,
                                sourceType.name()
                        );
                        data.colors.add(color);
                    }

                    // Unlike a plain pattern mask, a colored mask carries its thumbnail and the
                    // colors guid of its colors, and empty obb and occluder entries.
                    PatternMaskInfo pap = new PatternMaskInfo(
                            patternId,              /* pattern guid */
                            String.valueOf(k + 1),  /* pattern mask index */
                            Collections.singletonList(src),  /* pattern mask */
                            papProfile,             /* pattern profile */
                            Collections.singletonList(thumb),
                            colorsGuid,
                            Collections.singletonList(""),
                            Collections.singletonList(""),
                            patternMaskHairWarpStrength
                    );

                    papList.add(pap);
                } else {
                    valid = false;
                    break;
                }
            }
        }

        String lipstickType = "";
        // Only one value is kept: the type of the last lipstick_profile, or an empty string when
        // there is none; the two eyebrow loops below follow the same rule.
        for (int j = 0; j < lipstickMaterials.getLength(); j++) {
            Element lipstickMaterial = (Element) lipstickMaterials.item(j);
            String type = lipstickMaterial.getAttribute("type");
            lipstickType = type;
        }

        String eyebrowMode = "";
        for (int j = 0; j < eyebrowMasks.getLength(); j++) {
            Element element = (Element) eyebrowMasks.item(j);
            String type = element.getAttribute("type");
            eyebrowMode = type;
        }

        String eyebrowMode3D = "";
        for (int j = 0; j < eyebrowMasks3D.getLength(); j++) {
            Element element = (Element) eyebrowMasks3D.item(j);
            String type = element.getAttribute("type");
            eyebrowMode3D = type;
        }

        List<PatternPaletteInfo> palettePolicy = new ArrayList<>();
        // Registers the pattern's binding list at once, replacing any list stored earlier under
        // the same pattern guid, and before validity is known, so a rejected pattern still leaves
        // its bindings in data.
        data.patternPaletteBindings.put(patternId, palettePolicy);

        // Data of Color Policy
        for (int j = 0; j < patternColors.getLength(); j++) {
            // Colors without a guid are skipped; each remaining one becomes a binding to that guid
            // with a color count of 1 and no intensities.
            Element colorRef = (Element) patternColors.item(j);
            String colorId = colorRef.getAttribute("guid");
            if (TextUtils.isEmpty(colorId)) {
                continue;
            }
            PatternPaletteInfo policy = new PatternPaletteInfo(
                    patternId,   /* key = pattern guid */
                    colorId,    /* value = color guid */
                    sourceType.name(),
                    1,
                    null,
                    "",
                    "",
                    PatternPaletteInfo.DEFAULT_EXTRA
            );
            data.patternPaletteBindings.get(patternId).add(policy);
        }

        // palettes
        if (patternPalettes.getLength() > 0) {
            // Each palette reference names the palette in its text and may list per-color
            // intensities in color_intensities.
            NodeList patternPalette = ((Element) patternPalettes.item(0)).getElementsByTagName("palette_guid");
            for (int j = 0; j < patternPalette.getLength(); j++) {
                Element paletteRef = (Element) patternPalette.item(j);
                String palette_guid = paletteRef.getTextContent().trim();
                String color_intensities = paletteRef.getAttribute("color_intensities");
                // The color count is the number of comma-separated intensities, for example
                // 80,60,40 gives 3 and an empty attribute gives 0; the raw string is stored with
                // the binding.
                String[] colorIntensityArray = color_intensities.isEmpty() ? new String[]{} : color_intensities.split(",");
                int colorCount = colorIntensityArray != null ? colorIntensityArray.length : 0;

                String radius = paletteRef.getAttribute("radius");

                PatternPaletteInfo policy = new PatternPaletteInfo(
                        patternId,   /* key = pattern guid */
                        palette_guid,    /* value = palette guid */
                        sourceType.name(),
                        colorCount,
                        color_intensities,
                        radius,
                        "",
                        PatternPaletteInfo.DEFAULT_EXTRA
                );
                data.patternPaletteBindings.get(patternId).add(policy);
            }
        }

        PatternInfo.Extra.Builder extras = new PatternInfo.Extra.Builder()
                .lipstickType(lipstickType)
                .eyebrowMode(eyebrowMode)
                .eyebrowMode3d(eyebrowMode3D)
                .wigColoringMode(patternWigColoringMode)
                .faceArtLayer2(patternIsFaceArtLayer2)
                .subType(patternHatSubType)
                .ombreRange(patternOmbreRange)
                .ombreLineOffset(patternOmbreLineOffset)
                .widthEnlarge(patternWidthEnlarge)
                .upperEnlarge(patternUpperEnlarge)
                .lowerEnlarge(patternLowerEnlarge);
        // The thumbnail becomes baseDir plus the fixed path, or an empty string; the default color
        // is normalized only when present, and an empty hidden_in_room falls back to the empty
        // patternHidden.
        PatternInfo patternInfo = new PatternInfo(
                patternId,              /* guid */
                sectionName,            /* panelMode, */
                patternName,            /* translation */
                Collections.singletonList(TextUtils.isEmpty(patternThumbnail) ? "" : baseDir + patternThumbnail),/* thumbnail */
                sourceType.name(),
                patternSupportMode,     /* supportMode*/
                version,                /* version*/
                sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, /* isDownloadPattern */
                skuGUID,
                extras.build(),
                TextUtils.isEmpty(defaultColor) ? "" : TemplateUtils.normalizeColor(defaultColor),
                defaultColorId,
                TextUtils.isEmpty(textureSupportedModeString) ? "" : textureSupportedModeString,
                TextUtils.isEmpty(patternHiddenInRoom) ? patternHidden : patternHiddenInRoom,
                patternMaskPosition
        );
        // The pattern is kept only when no mask check failed and its thumbnail is either absent or
        // present on disk, so a missing thumbnail file rejects it just like a missing mask.
        if (valid &
                (TextUtils.isEmpty(patternInfo.getThumbnail())
                        || TemplateUtils.isFileAvailable(patternInfo.getThumbnail()))
                )
        {
            // Buffered masks enter data only here, together with their pattern, so no mask or
            // tattoo mask refers to a rejected pattern.
            data.patternMasks.addAll(papList);
            data.tattooMasks.addAll(tattooList);
            data.patterns.add(patternInfo);
        }
    }

    /**
     * Returns the trimmed text of each engine_color in the first engine_colors block, in document
     * order, or null when the element has no engine_colors at all; callers index it by color
     * position and check for null and for a list shorter than the colors.
     */
    private static List<String> getEngineColors(Element element) {
        List<String> engineColors = null;
        NodeList enginecolors = element.getElementsByTagName("engine_colors");
        if (enginecolors.getLength() > 0) {
            engineColors = new ArrayList<>();
            NodeList engineColor = ((Element) enginecolors.item(0)).getElementsByTagName("engine_color");
            for (int k = 0; k < engineColor.getLength(); k++) {
                Node engineColorRef = engineColor.item(k);
                engineColors.add(engineColorRef.getTextContent().trim());
            }
        }
        return engineColors;
    }

    /**
     * Builds one PaletteInfo per palette element, with its colors, styles, textures and pattern
     * bindings. Each palette gets a fresh colors guid; its plain and level colors go into
     * data.paletteColors under that guid, which is how getMasksByTemplateId and getEngineColor
     * find them later.
     */
    private void parsePalettes(String sectionName, Element section, float templateVersion) {
        NodeList palettes = section.getElementsByTagName("palette");
        for (int k = 0; k < palettes.getLength(); k++) {
            Element paletteRef = (Element) palettes.item(k);
            // Sku guids are collected only when non-empty, and before the database check, so a
            // palette skipped below still contributes its sku guid.
            String paletteSkuGUID = paletteRef.getAttribute("sku_guid");
            if (!TextUtils.isEmpty(paletteSkuGUID)) {
                data.skuGuids.add(paletteSkuGUID);
            }

            NodeList paletteNameList = paletteRef.getElementsByTagName("name");

            NodeList paletteColors = paletteRef.getElementsByTagName("colors");
            NodeList paletteIsShimmer = paletteRef.getElementsByTagName("color_is_shimmers");
            NodeList paletteShimmerIntensity = paletteRef.getElementsByTagName("shimmer_intensity");
            NodeList palettePatterns = paletteRef.getElementsByTagName("patterns");
            NodeList paletteSupportedPatterns = paletteRef.getElementsByTagName("supported_patterns");
            NodeList paletteStyles = paletteRef.getElementsByTagName("styles");
            NodeList paletteTextures = paletteRef.getElementsByTagName("textures");

            String paletteGuid = paletteRef.getAttribute("guid");

            // Checked before any colors, styles, textures or bindings are built, so a skipped
            // palette adds nothing else to data.
            if((existsInDatabase(paletteGuid) && sourceType != YMKPrimitiveData.SourceType.SKU)){
                // Skip palettes already in the database unless the source is SKU
                continue;
            }

            String colorsGuid = TemplateUtils.newGuid();
            List<String> paletteEngineColors = null;
            NodeList paletteEngineColor = paletteRef.getElementsByTagName("engine_colors");
            // Palette-level engine colors are matched to colors by index; colors beyond the end of
            // the list get none.
            if (paletteEngineColor.getLength() > 0) {
                paletteEngineColors = new ArrayList<>();
                NodeList engineColorRef = ((Element) paletteEngineColor.item(0)).getElementsByTagName("engine_color");
                for (int l = 0; l < engineColorRef.getLength(); l++) {
                    Node item = engineColorRef.item(l);
                    paletteEngineColors.add(item.getTextContent().trim());
                    Log.trace("TemplateParser", "engine color string=" + item.getTextContent().trim());
                }
            }

            int colorCount = 0;

            // parse color data
            if (paletteColors.getLength() > 0) {
                Element colorNodes = (Element) paletteColors.item(0);
                NodeList colors = colorNodes.getElementsByTagName("color");
                NodeList levelColors = colorNodes.getElementsByTagName("level_color");

                // The count covers both lists, for example 3 color and 5 level_color elements give
                // 5; it is stored on the palette and on each of its pattern bindings.
                colorCount = Math.max(colors.getLength(), levelColors.getLength());

                // Per-color intensities and shine intensities are comma-separated and matched to
                // colors by position.
                String colorIntensities = paletteRef.getAttribute("color_intensities");
                String[] colorIntensityArray = (colorIntensities.isEmpty()) ? new String[]{} : colorIntensities.split(",");
                String shineIntensities = paletteRef.getAttribute("shine_intensities");
                String[] shineIntensityArray = (shineIntensities.isEmpty()) ? new String[]{} : shineIntensities.split(",");
                String hairDyeMode = paletteRef.getAttribute("hair_dye_mode");

                NodeList isShimmerList = null;
                // Shimmer flags come from the first color_is_shimmers block; a count that differs
                // from the color count is only logged, and parsing goes on.
                if (paletteIsShimmer.getLength() > 0)
                    isShimmerList = ((Element) paletteIsShimmer.item(0)).getElementsByTagName("color_is_shimmer");
                if (isShimmerList != null) {
                    int isShimmerCount = isShimmerList.getLength();
                    if (isShimmerCount != 0 && colorCount != isShimmerCount)
                        Log.d("TemplateParser", "parse() warning. colorCount(" + colorCount + ") != isShimmerCount(" + isShimmerCount + ") (paletteGuid=" + paletteGuid + ")");
                }

                for (int l = 0; l < colors.getLength(); l++) {
                    boolean isShimmer = TemplateUtils.isShimmer(isShimmerList, l);
                    // Shimmer intensities are matched by index against every shimmer_intensity
                    // element inside the palette, at any depth.
                    int shimmerIntensity = getShimmerIntensity2(paletteShimmerIntensity, l);
                    // Each entry is parsed as a float and truncated toward zero, for example 72.9
                    // gives 72, and colors past the end of the list get -1. A non-numeric entry
                    // throws and ends the whole parse through parse2.
                    int intensity = (l < colorIntensityArray.length) ? (int) Float.parseFloat(colorIntensityArray[l]) : -1;
                    int shineIntensity = (l < shineIntensityArray.length) ? (int) Float.parseFloat(shineIntensityArray[l]) : -1;
                    String engineColor = (paletteEngineColors != null && paletteEngineColors.size() > l) ? paletteEngineColors.get(l) : null;
                    ColorInfo color = getColorEntry(
                            colorsGuid,
                            colors.item(l),
                            intensity,
                            isShimmer,
                            shimmerIntensity,
                            shineIntensity,
                            sectionName,
                            engineColor,
                            hairDyeMode,
                            defaultPrimitiveData,
                            sourceType.name()
                    );
                    data.paletteColors.add(color);
                }

                // Level colors share the palette's colors guid but take their intensity from their
                // own intensity attribute instead of the palette's list.
                for (int l = 0; l < levelColors.getLength(); l++) {
                    ColorInfo color = getLevelColorEntry(
                            colorsGuid,
                            TemplateConsts.toInt(((Element) levelColors.item(l)).getAttribute("intensity")),
                            levelColors.item(l),
                            sectionName
                    );

                    data.paletteColors.add(color);
                }

            }

            // styles
            if (paletteStyles.getLength() > 0) {
                NodeList style = ((Element) paletteStyles.item(0)).getElementsByTagName("style_guid");
                for (int l = 0; l < style.getLength(); l++) {
                    // Both inner_ratio and feather_strength must be present on each style_guid;
                    // getNamedItem returns null for a missing one, and the exception that follows
                    // ends the whole parse.
                    NamedNodeMap styleAttributes = style.item(l).getAttributes();
                    String styleInnerRatioStr = styleAttributes.getNamedItem("inner_ratio").getNodeValue();
                    String styleFeatherStrengthStr = styleAttributes.getNamedItem("feather_strength").getNodeValue();

                    // Values are truncated to int, for example 45.6 gives 45; the texture size is
                    // always 100.
                    int styleInnerRatio = (int) Float.parseFloat(styleInnerRatioStr);
                    int styleFeatherStrength = (int) Float.parseFloat(styleFeatherStrengthStr);
                    int styleFeatherTextureSize = (int) Float.parseFloat("100");

                    String styleGUID = style.item(l).getTextContent().trim();

                    // collect data for style
                    PaletteStyle policy = new PaletteStyle(
                            paletteGuid,
                            styleGUID,
                            styleInnerRatio,
                            styleFeatherStrength,
                            styleFeatherTextureSize
                    );
                    data.paletteStyles.add(policy);
                }
            }

            if (paletteTextures.getLength() > 0) {
                NodeList temp = ((Element) paletteTextures.item(0)).getElementsByTagName("texture");
                for (int l = 0; l < temp.getLength(); l++) {
                    // The texture guid is the text as is, without trimming, and resolveComponents
                    // later compares it with parsed texture guids using equals.
                    String textureGUID = ((Element) temp.item(l)).getTextContent();
                    PaletteTexture policy = new PaletteTexture(
                            paletteGuid,
                            textureGUID,
                            ""
                    );
                    data.paletteTextures.add(policy);
                }
            }

            // The binding list is created even when no pattern references follow, replacing any
            // earlier list for this palette guid; both blocks below append to it.
            data.palettePatternBindings.put(paletteGuid, new ArrayList<PatternPaletteInfo>());

            // patterns
            if (palettePatterns.getLength() > 0) {
                // Each non-empty pattern_guid text becomes a binding that carries the palette's
                // color count, the reference's color intensities and hidden intensity, and its
                // shimmer and brow attributes as extra.
                NodeList patterns_guids = ((Element) palettePatterns.item(0)).getElementsByTagName("pattern_guid");
                for (int l = 0; l < patterns_guids.getLength(); l++) {
                    Element patternRef = (Element) patterns_guids.item(l);
                    String pattern_guid = patternRef.getTextContent().trim();
                    if (TextUtils.isEmpty(pattern_guid))
                        continue;
                    String color_intensities = patternRef.getAttribute("color_intensities");
                    String hiddenIntensity = patternRef.getAttribute("hidden_intensity");

                    PatternPaletteInfo.Extra.Builder extraArgs = new PatternPaletteInfo.Extra.Builder()
                            .gloss(patternRef.getAttribute("gloss"))
                            .shimmerColor(patternRef.getAttribute("shimmer_color"))
                            .shimmerIntensity(patternRef.getAttribute("shimmer_intensity"))
                            .shimmerDensity(patternRef.getAttribute("shimmer_density"))
                            .shimmerGranularity(patternRef.getAttribute("shimmer_granularity"))
                            .browCurvature(patternRef.getAttribute("browcurvature"))
                            .browThickness(patternRef.getAttribute("browthickness"))
                            .browPositionX(patternRef.getAttribute("browpositionx"))
                            .browPositionY(patternRef.getAttribute("browpositiony"))
                            .browDefinition(patternRef.getAttribute("browdefinition"))
                            .oversizedRatio(patternRef.getAttribute("oversizedratio"))
                            .browHeadLocation(patternRef.getAttribute("browheadlocation"))
                            .browTailLocation(patternRef.getAttribute("browtaillocation"));

                    PatternPaletteInfo policy = new PatternPaletteInfo(
                            pattern_guid,            /*  value = pattern guid */
                            paletteGuid,    /*  key = palette guid */
                            sourceType.name(),
                            colorCount,
                            color_intensities,
                            "",
                            hiddenIntensity,
                            extraArgs.build()
                    );
                    data.palettePatternBindings.get(paletteGuid).add(policy);
                }
            }
            if (paletteSupportedPatterns.getLength() > 0) {
                // Supported patterns give the pattern guid as an attribute and list their colors
                // as color_reference children.
                NodeList supportedPatternRef = ((Element) paletteSupportedPatterns.item(0)).getElementsByTagName("pattern");
                for (int l = 0; l < supportedPatternRef.getLength(); l++) {
                    Element patternRef = (Element) supportedPatternRef.item(l);
                    // A color_references element is required here: it is looked up before the
                    // empty pattern_guid check, so even an entry that would be skipped makes
                    // getElementsByTagName run on null without it and end the parse.
                    NodeList colorRefs = ((Element) patternRef.getElementsByTagName("color_references").item(0)).getElementsByTagName("color_reference");

                    String pattern_guid = patternRef.getAttribute("pattern_guid");
                    String thickness = patternRef.getAttribute("thickness");
                    String smoothness = patternRef.getAttribute("smoothness");

                    if (TextUtils.isEmpty(pattern_guid))
                        continue;
                    String color_intensities = "";
                    String shine_intensities = "";
                    String color_indexes = "";
                    // Builds three parallel lists joined with a comma and space, for example
                    // references with palette_color_index 0 and 2 give 0, 2; shine intensities go
                    // into the extra, the other two into the binding.
                    for (int m = 0; m < colorRefs.getLength(); m++) {
                        Element colorRef = (Element) colorRefs.item(m);
                        color_indexes += (TextUtils.isEmpty(color_indexes) ? "" : ", ") + colorRef.getAttribute("palette_color_index");
                        color_intensities += (TextUtils.isEmpty(color_intensities) ? "" : ", ") + colorRef.getAttribute("color_intensity");
                        shine_intensities += (TextUtils.isEmpty(shine_intensities) ? "" : ", ") + colorRef.getAttribute("shine_intensity");
                    }

                    PatternPaletteInfo.Extra.Builder extraArgs = new PatternPaletteInfo.Extra.Builder()
                            .thickness(thickness)
                            .smoothness(smoothness)
                            .shineIntensities(shine_intensities);

                    // This form of the binding also stores the joined color indexes, after the
                    // palette guid.
                    PatternPaletteInfo policy = new PatternPaletteInfo(
                            pattern_guid,            /*  value = pattern guid */
                            paletteGuid,    /*  key = palette guid */
                            color_indexes,
                            sourceType.name(),
                            colorCount,
                            color_intensities,
                            "",
                            "",
                            extraArgs.build()
                    );

                    data.palettePatternBindings.get(paletteGuid).add(policy);
                }
            }

            String ColorNumber = paletteRef.getAttribute("color_number");
            String PaletteSubtype = paletteRef.getAttribute("subtype");

            // The thumbnail is only joined to baseDir, without the version fix applied to pattern,
            // texture and look thumbnails; the category index is -1.
            PaletteInfo palette = new PaletteInfo(
                    paletteGuid,
                    colorsGuid,
                    colorCount,
                    resolveNameJson(paletteNameList).toString(),
                    resolvePath(paletteRef.getAttribute("thumbnail")),
                    sourceType.name(),
                    templateVersion,
                    -1,
                    sourceType == YMKPrimitiveData.SourceType.DOWNLOAD,
                    paletteSkuGUID,
                    sectionName,
                    ColorNumber,
                    PaletteSubtype
            );
            data.palettes.add(palette);
        }
    }

    /**
     * Handles a colors section: each color or level_color becomes a ColorInfo under a fresh colors
     * guid and, except for plain colors in four sections, a one-color palette that wraps it so a
     * pattern can be bound to it.
     */
    private void parseColors(String sectionName, Element section, List<String> engineColors, float templateVersion) {
        NodeList colors = section.getElementsByTagName("color");
        NodeList levelColors = section.getElementsByTagName("level_color");

        // color could be a palette or a color
        for (int k = 0; k < colors.getLength(); k++) {
            Node colorRef = colors.item(k);
            Element colorNode = (Element) colorRef;
            // The sku guid is recorded even when empty, and before the palette checks below.
            String skuGUID = colorNode.getAttribute("sku_guid");
            data.skuGuids.add(skuGUID);
            String colorIntensity = colorNode.getAttribute("intensity");
            // The section's engine colors are matched by index, so the k-th color gets the k-th
            // engine_color when the list is long enough.
            ColorInfo color = getColorEntry(
                    TemplateUtils.newGuid(),
                    colorRef,
                    TemplateConsts.toInt(colorIntensity),
                    false,
                    -1,
                    -1,
                    sectionName,
                    (engineColors != null && engineColors.size() > k) ? engineColors.get(k) : null /* engine colors */,
                    null /* hairDyeMode */,
                    defaultPrimitiveData,
                    sourceType.name()
            );

            // A color's own guid becomes the id of its palette; without one its fresh colors guid
            // is used, so the wrapping palette's guid and colors guid are then equal.
            String presetId = !TextUtils.isEmpty(color.getGuid()) ? color.getGuid() : color.getColorsGuid();
            // Plain colors are always added, even when the wrapping palette is skipped below;
            // level colors are added only together with their palette.
            data.colors.add(color);
            // An empty binding list is registered under the preset id even when no palette is made
            // for it, replacing any list already stored there.
            data.palettePatternBindings.put(presetId, new ArrayList<PatternPaletteInfo>());

            // These four sections keep the color on its own, with no wrapping palette and no
            // pattern binding.
            if (sectionName.equals("eye_shadow") || sectionName.equals("lipstick") || sectionName.equals("face_contour_pattern") || sectionName.equals("hair_dye"))
                continue;

            // Simple Pattern - Add palette to refer this color
            String colorNumber = colorNode.getAttribute("color_number");
            PaletteInfo palette = new PaletteInfo(
                    presetId,               /* guid */
                    color.getColorsGuid(),
                    1,                      /* colorCount */
                    "",                     /* jsonNameString*/
                    "",                     /* thumbnailPath */
                    sourceType.name(),
                    templateVersion,        /* templateVersion */
                    -1,                     /* categoryIndex */
                    sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, /* isDownloadPattern */
                    skuGUID,
                    sectionName,
                    colorNumber,            /* color number for display */
                    ""
            );
            // The wrapping palette is skipped when the database already has that guid, unless the
            // source is SKU; the pattern binding is made only together with the palette.
            if ((!existsInDatabase(palette.getGuid()) || sourceType == YMKPrimitiveData.SourceType.SKU))
            {
                data.palettes.add(palette);
                String pattern_guid = colorNode.getAttribute("pattern_guid");
                if (!TextUtils.isEmpty(pattern_guid)) {
                    // The binding reuses the color's raw intensity attribute as its intensity
                    // string, with a color count of 1.
                    PatternPaletteInfo policy = new PatternPaletteInfo(
                            pattern_guid,     /* value = pattern guid */
                            palette.getGuid(),                 /* key = palette guid */
                            sourceType.name(),
                            1,
                            colorIntensity,
                            "",
                            "",
                            PatternPaletteInfo.DEFAULT_EXTRA
                    );
                    data.palettePatternBindings.get(presetId).add(policy);
                }
            }
        }

        // Level colors get no engine colors and skip the section filter above; their intensity
        // comes from their intensity attribute.
        for (int k = 0; k < levelColors.getLength(); k++) {
            Node colorRef = levelColors.item(k);
            Element colorNode = (Element) colorRef;
            int colorIntensity = TemplateConsts.toInt(colorNode.getAttribute("intensity"));
            ColorInfo color = getLevelColorEntry(
                    TemplateUtils.newGuid(),
                    colorIntensity,
                    colorRef,
                    sectionName
            );
            // A malformed level color has an empty guid, so its preset id falls back to the fresh
            // colors guid.
            String presetId = !TextUtils.isEmpty(color.getGuid()) ? color.getGuid() : color.getColorsGuid();
            data.palettePatternBindings.put(presetId, new ArrayList<PatternPaletteInfo>());

            // Simple Pattern - Add palette to refer this color
            String pattern_guid = colorNode.getAttribute("pattern_guid");
            PaletteInfo palette = new PaletteInfo(
                    presetId,
                    color.getColorsGuid(),
                    1,  // color count
                    "",     /* jsonNameString*/
                    "",     /* thumbnailPath */
                    sourceType.name(),
                    templateVersion,
                    -1,
                    sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, /* isDownloadPattern */
                    colorNode.getAttribute("sku_guid"),
                    sectionName,
                    colorNode.getAttribute("color_number"),
                    ""
            );
            // Color, palette and binding are added together or not at all, on the same database
            // check as for plain colors.
            if ((!existsInDatabase(palette.getGuid()) || sourceType == YMKPrimitiveData.SourceType.SKU)) {
                data.colors.add(color);
                data.palettes.add(palette);
                if (!TextUtils.isEmpty(pattern_guid)) {
                    PatternPaletteInfo policy = new PatternPaletteInfo(
                            pattern_guid,     /*  value = pattern guid */
                            palette.getGuid(),                 /*  key = palette guid */
                            sourceType.name(),
                            1,
                            "" + colorIntensity,
                            "",
                            "",
                            PatternPaletteInfo.DEFAULT_EXTRA
                    );
                    data.palettePatternBindings.get(presetId).add(policy);
                }
            }
        }
    }

    /**
     * Reads the shimmer intensity at one index: a null list or an index past its end gives -1,
     * text such as 35.7 gives 35, and unparsable text is logged and also gives -1, so a bad value
     * never ends the parse.
     */
    private static int getShimmerIntensity2(NodeList shimmerIntensities, int index) {
        int intensity = -1;
        if (shimmerIntensities == null || index > shimmerIntensities.getLength() - 1)
            return intensity;

        try {
            Node node = shimmerIntensities.item(index);
            intensity = (int) Float.parseFloat(node.getTextContent().trim());
        } catch (Throwable e) {
            Log.d("TemplateParser", "getShimmerIntensity() fail. exception=" + e.getMessage(), e);
        }
        return intensity;
    }

    /**
     * Each style element in a styles section becomes a StyleInfo holding its guid and the
     * inner_ratio and feather_strength attributes as strings; missing attributes become empty
     * strings.
     */
    private void parseStyles(Element section) {
        NodeList rawDatas = section.getElementsByTagName("style");

        for (int k = 0; k < rawDatas.getLength(); k++) {
            Element rawData = (Element) rawDatas.item(k);
            String styleGUID = rawData.getAttribute("guid");
            String styleInnerRatio = rawData.getAttribute("inner_ratio");
            String styleFeatherStrength = rawData.getAttribute("feather_strength");
            StyleInfo item =
                    new StyleInfo(
                            styleGUID,                  // item_guid
                            "",
                            styleInnerRatio,            // inner_ratio
                            styleFeatherStrength,       // feather_strength
                            "",
                            "",
                            ""
                    );
            data.styles.add(item);
        }
    }

    /**
     * Each texture in a textures section becomes a TextureInfo whose thumbnail is version-fixed
     * and joined to baseDir, or empty when absent; resolveComponents checks texture references
     * against these records.
     */
    private void parseTextures(Element section, float templateVersion) {
        NodeList rawDatas = section.getElementsByTagName("texture");
        for (int k = 0; k < rawDatas.getLength(); k++) {
            Element rawData = (Element) rawDatas.item(k);
            String guid = rawData.getAttribute("guid");
            String thumbnail = rawData.getAttribute("thumbnail");
            thumbnail = fixThumbnailUrl(thumbnail, templateVersion);
            TextureInfo texture = new TextureInfo(
                    guid,
                    Collections.singletonList(TextUtils.isEmpty(thumbnail) ? "" : baseDir + thumbnail),
                    ""
            );
            data.textures.add(texture);
        }
    }

    /**
     * Turns one effect of a preset into a PresetEffect with its colors, an optional style and,
     * when needed, a synthesized palette. It runs once per effect without patterns, or once per
     * palette of each pattern, and every call re-reads the effect's values from scratch, so an
     * effect with several pattern palettes yields several PresetEffect records with separate keys.
     * Given pattern and palette elements override the guids read from the effect.
     */
    private void parseLookPattern(Element look,
                                  String presetGuid,
                                  float templateVersion,
                                  int patternIndex,
                                  Element pattern,
                                  Element palette,
                                  List<Pair<Integer, PatternPaletteInfo>> palettePolicy) {
        NodeList patternNameList = look.getElementsByTagName("name");

        // paletteRefKey is the colors guid shared by this call's colors and any synthesized
        // palette; patternRefKey keys the PresetEffect and its list in data.presetColors.
        String paletteRefKey = TemplateUtils.newGuid();
        String patternRefKey = TemplateUtils.newGuid();

        // patternIndex is the effect's position within the preset, so the stored index is 1-based:
        // the first effect gets 1.
        String patternIndexStr = String.valueOf(patternIndex + 1);
        List<String> patternHeights = Collections.emptyList();

        // All of these lists search the whole effect element at any depth, and the single-value
        // fields below use only the first match.
        NodeList patternGuidList = look.getElementsByTagName("pattern_guid"); // pattern id
        NodeList patternPaletteList = look.getElementsByTagName("palette_guid");
        NodeList patternEffectTypeList = look.getElementsByTagName("effect_type");
        NodeList patternGlobalIntensity = look.getElementsByTagName("global_intensity");
        NodeList patternColorRefs = look.getElementsByTagName("color");
        NodeList patternColorIntensity = look.getElementsByTagName("color_intensity");
        NodeList patternIsShimmer = look.getElementsByTagName("color_is_shimmer");
        NodeList patternShimmerIntensity = look.getElementsByTagName("shimmer_intensity");
        NodeList patternIntensity = look.getElementsByTagName("intensity");
        NodeList patternHiddenIntensity = look.getElementsByTagName("hidden_intensity");
        NodeList patternShineIntensity = look.getElementsByTagName("shine_intensity");
        NodeList patternRadius = look.getElementsByTagName("radius");
        NodeList patternLevelColorRefs = look.getElementsByTagName("level_color");
        NodeList patternStyleFethearStrength = look.getElementsByTagName("feather_strength");
        NodeList patternStyleInnerRatio = look.getElementsByTagName("inner_ratio");
        NodeList patternColoredMaskIndex = look.getElementsByTagName("colored_mask_index");
        NodeList patternMaskPosition = look.getElementsByTagName("position");
        NodeList patternFoundationIntensityMode = look.getElementsByTagName("foundation_intensity_mode");
        NodeList patternBrowDefinition = look.getElementsByTagName("browdefinition");
        NodeList patternBrowCurvature = look.getElementsByTagName("browcurvature");
        NodeList patternBrowThickness = look.getElementsByTagName("browthickness");
        NodeList patternBrowPositionX = look.getElementsByTagName("browpositionx");
        NodeList patternBrowPositionY = look.getElementsByTagName("browpositiony");
        NodeList patternBrowHeadLocation = look.getElementsByTagName("browheadlocation");
        NodeList patternBrowTailLocation = look.getElementsByTagName("browtaillocation");
        NodeList patternHairSkuSet = look.getElementsByTagName("sku_set");
        NodeList patternOmbreRange = look.getElementsByTagName("ombre_range");
        NodeList patternOmbreLineOffset = look.getElementsByTagName("ombre_line_offset");
        NodeList textureRef = look.getElementsByTagName("textures");

        NodeList patternThickness = look.getElementsByTagName("thickness");
        NodeList patternSmoothness = look.getElementsByTagName("smoothness");

        String patternId = null;
        String patternMaskIndex = null;
        // With a pattern element, the guid and mask index come from its attributes; otherwise the
        // guid is the first pattern_guid text, or null, and the mask index stays null.
        if (pattern != null) {
            patternId = pattern.getAttribute("pattern_guid");
            patternMaskIndex = pattern.getAttribute("pattern_mask_index");
        } else {
            patternId = (patternGuidList.getLength() > 0) ? patternGuidList.item(0).getTextContent().trim() : null;
        }

        String paletteId = null;
        String paletteColorIndex = null;
        // The same for the palette: attribute values with a palette element, otherwise the first
        // palette_guid text. paletteId can still change below.
        if (palette != null) {
            paletteId = palette.getAttribute("palette_guid");
            paletteColorIndex = palette.getAttribute("palette_color_index");
        } else {
            paletteId = (patternPaletteList.getLength() > 0) ? patternPaletteList.item(0).getTextContent().trim() : null;
        }

        String effectType = (patternEffectTypeList.getLength() > 0) ? patternEffectTypeList.item(0).getTextContent().trim() : null;
        String patternGlobalIntensityValue = (patternGlobalIntensity.getLength() > 0) ? patternGlobalIntensity.item(0).getTextContent().trim() : "";
        String patternMaskIndexValue = (patternColoredMaskIndex.getLength() > 0) ? patternColoredMaskIndex.item(0).getTextContent().trim() : "";
        String patternMaskPositionValue = (patternMaskPosition.getLength() > 0) ? patternMaskPosition.item(0).getTextContent().trim() : "";
        String patternHairSkuSetValue = (patternHairSkuSet.getLength() > 0) ? patternHairSkuSet.item(0).getTextContent().trim() : null;
        String patternOmbreValue = (patternOmbreRange.getLength() > 0) ? patternOmbreRange.item(0).getTextContent().trim() : null;
        String patternOmbreLineOffsetValue = (patternOmbreLineOffset.getLength() > 0) ? patternOmbreLineOffset.item(0).getTextContent().trim() : null;

        String patternThicknessValue = (patternThickness.getLength() > 0) ? patternThickness.item(0).getTextContent().trim() : "";
        String patternSmoothnessValue = (patternSmoothness.getLength() > 0) ? patternSmoothness.item(0).getTextContent().trim() : "";

        String styleIntensity = (patternIntensity.getLength() > 0) ? patternIntensity.item(0).getTextContent().trim() : "";
        String stylehiddenIntensity = (patternHiddenIntensity.getLength() > 0) ? patternHiddenIntensity.item(0).getTextContent().trim() : "";
        String styleShineIntensity = (patternShineIntensity.getLength() > 0) ? patternShineIntensity.item(0).getTextContent().trim() : "";
        String styleRadiusIntensity = (patternRadius.getLength() > 0) ? patternRadius.item(0).getTextContent().trim() : "";
        // A non-empty hidden_intensity replaces the shine intensity, for example shine 40 and
        // hidden 10 give 10.
        styleShineIntensity = !TextUtils.isEmpty(stylehiddenIntensity) ? stylehiddenIntensity : styleShineIntensity;

        // for FoundationIntensity
        String foundationIntensityMode = (patternFoundationIntensityMode.getLength() > 0 ? patternFoundationIntensityMode.item(0).getTextContent().trim() : "");

        // For Brow: (Optional)
        String browDefinition = (patternBrowDefinition.getLength() > 0 ? patternBrowDefinition.item(0).getTextContent().trim() : "");
        String browCurvature = (patternBrowCurvature.getLength() > 0 ? patternBrowCurvature.item(0).getTextContent().trim() : "");
        String browThickness = (patternBrowThickness.getLength() > 0 ? patternBrowThickness.item(0).getTextContent().trim() : "");
        String browPositionX = (patternBrowPositionX.getLength() > 0 ? patternBrowPositionX.item(0).getTextContent().trim() : "");
        String browPositionY = (patternBrowPositionY.getLength() > 0 ? patternBrowPositionY.item(0).getTextContent().trim() : "");
        String browHeadLocation = (patternBrowHeadLocation.getLength() > 0 ? patternBrowHeadLocation.item(0).getTextContent().trim() : "");
        String browTailLocation = (patternBrowTailLocation.getLength() > 0 ? patternBrowTailLocation.item(0).getTextContent().trim() : "");

        // is_shimmer count should be same as color's count. show warning if not.
        if (patternIsShimmer.getLength() != 0 && patternIsShimmer.getLength() > patternColorRefs.getLength())
            Log.d("TemplateParser", "parse() warning. colorCount(" + 0 + ") != isShimmerCount("
                    + patternIsShimmer.getLength() + ") (presetGUID=" + presetGuid + ")");

        // Every call registers its own color list under its fresh key, even when the list ends up
        // empty.
        data.presetColors.put(patternRefKey, new ArrayList<ColorInfo>());
        String colorCountStr = null;
        String color_indexes = null;

        int colorCount = 0;
        if (patternColorRefs.getLength() > 0) {
            colorCount = patternColorRefs.getLength();
            colorCountStr = String.valueOf(colorCount);
            // parse color data
            NodeList patternEngineColorRefs = look.getElementsByTagName("engine_color");
            for (int k = 0; k < patternColorRefs.getLength(); k++) {
                // Intensities, shimmer flags and shimmer intensities are matched to colors by
                // index; a missing intensity gives -1, and a float such as 50.5 is truncated to
                // 50.
                int colorIntensity = patternColorIntensity.getLength() > k ? (int) Float.parseFloat(patternColorIntensity.item(k).getTextContent().trim()) : -1;
                boolean isShimmer = TemplateUtils.isShimmer(patternIsShimmer, k);
                int shimmerIntensity = getShimmerIntensity2(patternShimmerIntensity, k);
                // Engine color text is taken untrimmed; when it is missing or empty,
                // getEngineColor looks it up in the referenced palette, which only yields a value
                // for the wig effect type.
                String engineColor = patternEngineColorRefs.getLength() > k ? patternEngineColorRefs.item(k).getTextContent() : "";
                if (engineColor.isEmpty()) {
                    engineColor = getEngineColor(paletteId, effectType, k);
                }
                ColorInfo color = getColorEntry(
                        /* colorsGuid */ paletteRefKey,
                        /* color */ patternColorRefs.item(k),
                        /* intensity */ colorIntensity,
                        /* isShimmer */ isShimmer,
                        /* shimmerIntensity */ shimmerIntensity,
                        /* shineIntensity */ -1,
                        /* sectionName */ effectType, /* section / category name */
                        /* engineColorStr */ engineColor,
                        /* hairDyeMode */ null,
                        /* presets primitive data json string */ defaultPrimitiveData,
                        /* source type */ sourceType.name()
                );
                // Joins each color's intensity string with commas, for example 80 and -1 give
                // 80,-1; the result becomes the intensities of the binding pair built below.
                color_indexes = (color_indexes == null ? color.getIntensity() : color_indexes + "," + color.getIntensity());
                // A color with its own guid redirects paletteId to that guid; with several such
                // colors the last one wins.
                if (!color.getGuid().isEmpty())
                    paletteId = color.getGuid();

                data.presetColors.get(patternRefKey).add(color);
            }
        }

        if (patternLevelColorRefs.getLength() > 0) {
            // Level colors replace the plain color count when present, for example 2 colors and 3
            // level colors give 3, while both kinds stay in presetColors; their intensities come
            // from the same color_intensity list by index.
            colorCount = patternLevelColorRefs.getLength();
            colorCountStr = String.valueOf(colorCount);
            for (int k = 0; k < patternLevelColorRefs.getLength(); k++) {
                int colorIntensity = patternColorIntensity.getLength() > k ? (int) Float.parseFloat(patternColorIntensity.item(k).getTextContent().trim()) : -1;
                ColorInfo color = getLevelColorEntry(
                        paletteRefKey,
                        colorIntensity,
                        patternLevelColorRefs.item(k),
                        effectType
                );

                // A malformed level color has an empty guid and leaves paletteId as it was.
                if (!color.getGuid().isEmpty())
                    paletteId = color.getGuid();

                data.presetColors.get(patternRefKey).add(color);
            }
        }

        String styleGUID = null;
        // A style is made only when both feather_strength and inner_ratio exist; it gets a fresh
        // guid and is linked to the current paletteId, or to paletteRefKey while none is known.
        if (patternStyleFethearStrength.getLength() > 0 && patternStyleInnerRatio.getLength() > 0) {
            styleGUID = TemplateUtils.newGuid();
            String styleFeatherStrengthStr = patternStyleFethearStrength.item(0).getTextContent().trim();
            String styleInnerRatioStr = patternStyleInnerRatio.item(0).getTextContent().trim();
            StyleInfo item =
                    new StyleInfo(
                            styleGUID,                  // item_guid
                            "",
                            styleInnerRatioStr,         // inner_ratio
                            styleFeatherStrengthStr,    // feather_strength
                            "",
                            "",
                            ""
                    );
            data.styles.add(item);

            PaletteStyle policy = new PaletteStyle(
                    paletteId != null ? paletteId : paletteRefKey,                  // falls back to paletteRefKey
                    styleGUID,
                    TemplateConsts.toInt(styleInnerRatioStr),
                    TemplateConsts.toInt(styleFeatherStrengthStr),
                    TemplateConsts.toInt("100") // textureSize
            );
            data.paletteStyles.add(policy);
        }

        // One entry per textures element, holding its whole trimmed text; with none, the empty
        // list set above is kept.
        if (textureRef.getLength() > 0) {
            patternHeights = new LinkedList<>();

            NodeList temp = textureRef;
            for (int k = 0; k < temp.getLength(); k++) {
                patternHeights.add(temp.item(k).getTextContent().trim());
            }
        }

        // A palette is synthesized only when there are colors and the palette id is neither parsed
        // nor stored. A null paletteId passes both checks, because findPaletteEntry matches no
        // guid to null and existsInDatabase treats null as absent.
        if (colorCount != 0 && !isPalette(paletteId) && !existsInDatabase(paletteId)) {
            // add palette for this pattern
            if (paletteId != null) {
                // A known but undefined palette id keeps its id and gets this call's colors
                // through paletteRefKey; the category index is 0 here, unlike -1 for section
                // palettes.
                PaletteInfo cat = new PaletteInfo(
                        paletteId,   /* presetId */
                        paletteRefKey, /* colorGuid */
                        colorCount,
                        resolveNameJson(patternNameList).toString(),
                        "",             /* thumbnail */
                        sourceType.name(),
                        templateVersion,
                        0,
                        sourceType == YMKPrimitiveData.SourceType.DOWNLOAD,
                        "",
                        effectType, /* section / category name */
                        "",
                        ""
                );
                data.palettes.add(cat);
                data.palettePatternBindings.put(paletteId, new ArrayList<PatternPaletteInfo>());
            } else {
                // Without any palette id the palette uses paletteRefKey as both guid and colors
                // guid, for example an effect with two colors and no guids yields a two-color
                // palette keyed by that fresh guid, which also becomes paletteId.
                PaletteInfo cat = new PaletteInfo(
                        paletteRefKey,  /*presetId*/
                        paletteRefKey,  /*colorGuid*/
                        colorCount,
                        resolveNameJson(patternNameList).toString(),
                        "",             /*thumbnail*/
                        sourceType.name(),
                        templateVersion,
                        0,
                        sourceType == YMKPrimitiveData.SourceType.DOWNLOAD,
                        "",
                        effectType, /* section / category name */
                        "",
                        ""
                );
                data.palettes.add(cat);
                paletteId = paletteRefKey;
                data.palettePatternBindings.put(paletteId, new ArrayList<PatternPaletteInfo>());
            }
        }

        // Missing brow values are given -1000 as the default through toIntOrDefault, while
        // intensity, shine and radius go through toInt.
        PresetEffect.Style ystyle = new PresetEffect.Style.Builder()
                .intensity(TemplateConsts.toInt(styleIntensity))
                .shineIntensity(TemplateConsts.toInt(styleShineIntensity))
                .radius(TemplateConsts.toInt(styleRadiusIntensity))
                .brow(TemplateConsts.toInt(browDefinition),
                        TemplateConsts.toIntOrDefault(browCurvature, -1000),
                        TemplateConsts.toIntOrDefault(browThickness, -1000),
                        TemplateConsts.toIntOrDefault(browPositionX, -1000),
                        TemplateConsts.toIntOrDefault(browPositionY, -1000),
                        TemplateConsts.toIntOrDefault(browHeadLocation, -1000),
                        TemplateConsts.toIntOrDefault(browTailLocation, -1000))
                .build();

        PresetEffect.Extra.Builder xinfo = new PresetEffect.Extra.Builder()
                .paletteGuid(paletteId)
                .version(templateVersion)
                .globalIntensity(TemplateConsts.toInt(patternGlobalIntensityValue))
                .coloredMaskIndex(TemplateConsts.toInt(patternMaskIndexValue))
                .position(patternMaskPositionValue)
                .foundationIntensityMode(foundationIntensityMode);

        // getAttribute never returns null, so both indexes are set whenever pattern and palette
        // elements were given, and only then is palettePolicy used; effects without patterns pass
        // a null list and never reach this branch. The pair's key is the mask index, which
        // mergeLookBindings sorts on.
        if (patternMaskIndex != null && paletteColorIndex != null) {
            xinfo.patternMaskIndex(TemplateConsts.toInt(patternMaskIndex)).paletteColorIndex(TemplateConsts.toInt(paletteColorIndex));
            Pair<Integer, PatternPaletteInfo> pair = new Pair<>(
                    TemplateConsts.toInt(patternMaskIndex),
                    new PatternPaletteInfo(
                            patternId,            /*  value = pattern guid */
                            paletteId,    /*  key = palette guid */
                            paletteColorIndex,
                            sourceType.name(),
                            colorCount,
                            color_indexes,
                            "",
                            "",
                            null /* extraArgs */
                    )
            );

            palettePolicy.add(pair);
        }

        // Sku set and ombre values stay null when the effect lacks them, while thickness and
        // smoothness go through toInt.
        PresetEffect.Extra style = xinfo
                .skuSet(patternHairSkuSetValue)
                .ombreRange(patternOmbreValue)
                .ombreLineOffset(patternOmbreLineOffsetValue)
                .textures(patternHeights)
                .thickness(TemplateConsts.toInt(patternThicknessValue))
                .smoothness(TemplateConsts.toInt(patternSmoothnessValue))
                .build();

        // save to data
        data.presetEffects.add(new PresetEffect.Builder(
                patternRefKey,
                presetGuid,
                patternId,
                effectType
        ).colors(paletteRefKey, colorCountStr).style(ystyle.toJson().toString()).patternIndex(patternIndexStr).extra(style.toJson().toString()).styleGuid(styleGUID).build());

        // Requests a download of the pattern unless this template defines it, then reports the
        // final palette id.
        addDownloadComponentIfAbsent(patternId, effectType);
        onPaletteReferenced(paletteId, effectType);
    }

    /**
     * Builds a LookInfo for each preset, plus look-category and translation rows, and hands every
     * effect to parseLookPattern. For effects with patterns it also collects the binding pairs of
     * each pattern and merges them through mergeLookBindings.
     */
    private void parsePresets(NodeList presets, float templateVersion) {
        for (int i = 0; i < presets.getLength(); i++) {
            Element preset = (Element) presets.item(i);
            // Effects are found at any depth under the preset; their index j is what
            // parseLookPattern stores as the pattern index.
            NodeList looks = preset.getElementsByTagName("effect");

            NodeList presetNameList = preset.getElementsByTagName("name");
            NodeList presetLookCategoryList = preset.getElementsByTagName("look_category");
            NodeList presetDescriptionList = preset.getElementsByTagName("description");

            String presetGuid = preset.getAttribute("guid");
            String presetThumbnail = preset.getAttribute("thumbnail");
            presetThumbnail = fixThumbnailUrl(presetThumbnail, templateVersion);
            String presetPreviewImage = preset.getAttribute("preview_image");
            String presetSupportMode = preset.getAttribute("supported_mode");
            String previewFollowMode = preset.getAttribute("look_type");
            String presetName = resolveNameJson(presetNameList).toString();
            String presetDescription = extractDescription(presetDescriptionList).toString();

            // Each look_category yields one TranslationInfo per locale, keyed by its
            // default-locale text, and one LookCategoryInfo naming the preset, its look type and
            // that default text.
            for (int j = 0; j < presetLookCategoryList.getLength(); j++) {
                Element lookCategory = (Element) presetLookCategoryList.item(j);
                Map<TemplateConsts.LocaleEnum, String> translation = parseLocaleMap(lookCategory);
                // parseLocaleMap fills every locale, so a category with only a default text still
                // produces a row per locale, with empty translations.
                for (TemplateConsts.LocaleEnum locale : translation.keySet()) {
                    TranslationInfo entry = new TranslationInfo(
                            locale.name(),
                            translation.get(TemplateConsts.LocaleEnum.def),
                            translation.get(locale)
                    );
                    data.translations.add(entry);
                }

                LookCategoryInfo mapEntry = new LookCategoryInfo(
                        presetGuid,
                        previewFollowMode,
                        translation.get(TemplateConsts.LocaleEnum.def),
                        null,
                        null,
                        null,
                        null
                );
                data.lookCategories.add(mapEntry);
            }

            // extract effects and patterns info
            for (int j = 0; j < looks.getLength(); j++) {
                Element look = (Element) looks.item(j);
                NodeList patterns = look.getElementsByTagName("patterns");

                // Only the first patterns element of an effect is used.
                if (patterns.getLength() > 0) {
                    NodeList patternList = ((Element) patterns.item(0)).getElementsByTagName("pattern");
                    List<List<Pair<Integer, PatternPaletteInfo>>> palettePolicyList = new ArrayList<>();
                    for (int k = 0; k < patternList.getLength(); k++) {
                        Element pattern = (Element) patternList.item(k);
                        // Each pattern needs a palettes element, or getElementsByTagName runs on
                        // null and ends the parse; parseLookPattern runs once per palette, and its
                        // pairs are collected per pattern.
                        NodeList paletteList = ((Element) pattern.getElementsByTagName("palettes").item(0)).getElementsByTagName("palette");
                        List<Pair<Integer, PatternPaletteInfo>> palettePolicy = new ArrayList<>();
                        palettePolicyList.add(palettePolicy);

                        for (int l = 0; l < paletteList.getLength(); l++) {
                            Element palette = (Element) paletteList.item(l);
                            parseLookPattern(
                                    look,               /* look */
                                    presetGuid,         /* presetGuid */
                                    templateVersion,    /* templateVersion */
                                    j,                  /* patternIndex */
                                    pattern,            /* pattern */
                                    palette,            /* palette */
                                    palettePolicy        /* palettePolicy */
                            );
                        }
                    }

                    // Merged after all patterns of this effect are parsed, since merging compares
                    // the patterns' last pairs with each other.
                    mergeLookBindings(palettePolicyList);
                } else {
                    // Without patterns the effect is parsed once, with no pattern, palette or pair
                    // list.
                    parseLookPattern(look, presetGuid, templateVersion, j, null, null, null);
                }
            }

            PanelDataCenter.LookType followMode = PanelDataCenter.LookType.fromKey(previewFollowMode);
            // User-made looks are always offered in every mode; other looks take their mode from
            // supported_mode.
            PanelDataCenter.SupportMode previewSupportMode = followMode == PanelDataCenter.LookType.USERMADE ?
                    PanelDataCenter.SupportMode.ALL :
                    PanelDataCenter.SupportMode.fromXml(presetSupportMode);
            data.looks.add(
                    new LookInfo.Builder(presetGuid)
                            .version(templateVersion)
                            .name(presetName)
                            .description(presetDescription)
                            .thumbnail(resolvePath(presetThumbnail))
                            .previewImage(resolvePath(presetPreviewImage))
                            .sourceType(sourceType.name())
                            .supportMode(previewSupportMode.name())
                            .downloaded(sourceType == YMKPrimitiveData.SourceType.DOWNLOAD)
                            .reserved("")
                            .build());
        }
    }

    /**
     * Adds the pattern to palette bindings of one effect, using only the last pair of each
     * pattern's list. If there are at least two patterns, none without pairs, and all last pairs
     * name the same pattern and palette, they become one binding whose color indexes are joined in
     * mask-index order; otherwise each last pair is added on its own.
     */
    private void mergeLookBindings(List<List<Pair<Integer, PatternPaletteInfo>>> palettePolicyList) {
        List<Pair<Integer, PatternPaletteInfo>> masterList = new ArrayList<>();
        boolean check = true;
        for (List<Pair<Integer, PatternPaletteInfo>> palettePolicy : palettePolicyList) {
            // One pattern without pairs blocks merging, but the non-empty ones are still added by
            // the fallback loop.
            if (palettePolicy.isEmpty()) {
                check = false;
            } else {
                masterList.add(palettePolicy.get(palettePolicy.size() - 1));
            }
        }

        // A single pair never merges; it goes through the fallback loop unchanged.
        if (masterList.size() > 1) {
            Iterator<Pair<Integer, PatternPaletteInfo>> iterator = masterList.iterator();
            if (check && iterator.hasNext()) {
                PatternPaletteInfo masterPolicy = iterator.next().second;
                while (iterator.hasNext()) {
                    Pair<Integer, PatternPaletteInfo> nextItem = iterator.next();
                    if (!masterPolicy.getPaletteGuid().equals(nextItem.second.getPaletteGuid()) || !masterPolicy.getPatternGuid().equals(nextItem.second.getPatternGuid())) {
                        check = false;
                        break;
                    }
                }
            } else {
                check = false;
            }
        } else {
            check = false;
        }

        // All patterns share one palette: merge their color indexes into one binding.
        if (check) {
            // Sorted by mask index, for example pairs for masks 2 and 1 with color indexes 3 and 0
            // give 0, 3 once the trailing separator is cut below.
            Collections.sort(masterList, (lhs, rhs) -> lhs.first - rhs.first);
            String indexString = "";
            for (Pair<Integer, PatternPaletteInfo> pair : masterList) {
                indexString += pair.second.getColorIndexes() + ", ";
            }
            indexString = indexString.substring(0, indexString.length() - 2);

            // Every field other than the color indexes comes from the pair with the lowest mask
            // index.
            PatternPaletteInfo policy = masterList.get(0).second;
            PatternPaletteInfo merged = new PatternPaletteInfo(
                    policy.getPatternGuid(),
                    policy.getPaletteGuid(),
                    indexString,
                    policy.getSourceType(),
                    policy.getColorCount(),
                    policy.getColorIntensities(),
                    policy.getRadius(),
                    policy.getHiddenIntensity(),
                    policy.getExtra()
            );
            // Appended to the pattern's existing list, or to a new one, so bindings added while
            // parsing the pattern section are kept.
            List<PatternPaletteInfo> list = data.patternPaletteBindings.get(policy.getPatternGuid());
            if (list == null) {
                list = new ArrayList<>();
                data.patternPaletteBindings.put(policy.getPatternGuid(), list);
            }
            list.add(merged);
        } else {
            // Without a merge each last pair is appended to its own pattern's list, created when
            // missing.
            for (Pair<Integer, PatternPaletteInfo> item : masterList) {
                List<PatternPaletteInfo> list = data.patternPaletteBindings.get(item.second.getPatternGuid());
                if (list == null) {
                    list = new ArrayList<>();
                    data.patternPaletteBindings.put(item.second.getPatternGuid(), list);
                }
                list.add(item.second);
            }
        }
    }

    /**
     * Below template version 5.0 every thumb/ in the path becomes thumb_android/, for example
     * thumb/a.png at version 4 gives thumb_android/a.png; from 5.0 on, or with a null argument,
     * the path comes back unchanged.
     */
    private static String fixThumbnailUrl(String thumbnail, Float latestTemplateVersion) {
        if (thumbnail != null && latestTemplateVersion != null) {
            boolean patched = latestTemplateVersion >= 5.0f;
            if (!patched) {
                thumbnail = thumbnail.replace("thumb/", "thumb_android/");
            }
        }
        return thumbnail;
    }

    /**
     * Builds a ColorInfo from a color element: guid from its attribute, value from its normalized
     * text and an extra JSON holding the shimmer, shine, engine color and hair dye values, with
     * gloss and shimmer color left empty. Intensities are stored as strings, so -1 is kept as
     * "-1".
     */
    private static ColorInfo getColorEntry(String colorsGuid,
                                           Node color,
                                           int intensity,
                                           boolean isShimmer,
                                           int shimmerIntensity,
                                           int shineIntensity,
                                           String sectionName,
                                           String engineColorStr,
                                           String hairDyeMode,
                                           String presetsPrimitiveDataJsonStr,
                                           String sourceType) {
        Element colorNode = (Element) color;
        String colorGuid = colorNode.getAttribute("guid");
        String colorValue = colorNode.getTextContent().trim();
        colorValue = TemplateUtils.normalizeColor(colorValue);

        String engineColor = YMKPrimitiveData.ColorData.ExtraJson.formatEngineColor(engineColorStr);

        String jsonStr = YMKPrimitiveData.ColorData.ExtraJson.create(
                /* gloss */                          "",
                /* shimmerColor */                   "",
                /* isShimmer */                      String.valueOf(isShimmer),
                /* shimmerIntensity */               String.valueOf(shimmerIntensity),
                /* engine color */                   engineColor,
                /* shineIntensity */                 String.valueOf(shineIntensity),
                /* hair dye mode */                  hairDyeMode
        ).toString();
        return new ColorInfo(
                colorsGuid,
                sectionName,
                colorValue,
                String.valueOf(intensity),
                sourceType,
                jsonStr,
                colorGuid,
                "" /* Id2 */
        );
    }

    /**
     * Decodes a level color whose text must be exactly 12 hex characters: the first two give the
     * alpha, the next two the strength, the characters at positions 4 and 5 are not read, and the
     * last six are the color. For example 80FF00AABBCC gives alpha 128, strength 255 and color
     * AABBCC.
     */
    private ColorInfo getLevelColorEntry(String patternRefKey, int colorIntensity, Node color, String effectType) {
        Element colorNode = (Element) color;
        String colorValue = colorNode.getTextContent().trim();
        // Any other length yields black 000000 with the default extra and an empty guid, so
        // callers that redirect a palette id on a color guid leave it as it was.
        if (colorValue.length() != 12) {
            return new ColorInfo(
                    patternRefKey,
                    effectType,                 // sectionName
                    "000000",                   // colorValue
                    String.valueOf(colorIntensity),
                    sourceType.name(),
                    defaultPrimitiveData,
                    "",                         // colorGuid
                    ""                          // Id2
            );
        }
        String colorGuid = colorNode.getAttribute("guid");
        // Uppercased with the default locale; non-hex characters in the alpha or strength part
        // make parseInt throw, which ends the whole parse.
        String hexColor = colorValue.substring(6).toUpperCase(Locale.getDefault());

        int alpha = Integer.parseInt(colorValue.substring(0, 2), 16);
        int strength = Integer.parseInt(colorValue.substring(2, 4), 16);

        String jsonStr = YMKPrimitiveData.ColorData.ExtraJson.createLevel(
                alpha,
                strength,
                false,
                0,
                "",
                0,
                ""
        ).toString();
        return new ColorInfo(
                patternRefKey,
                effectType,                 // sectionName
                hexColor,
                String.valueOf(colorIntensity),
                sourceType.name(),
                jsonStr,
                colorGuid,
                "" /* colorGuid2 */
        );
    }

    /**
     * Each Translation element becomes one row per locale, keyed by its default-locale text;
     * locales missing from the element get an empty translation.
     */
    private void parseLocalizedNames(NodeList translations) {
        for (int j = 0; j < translations.getLength(); j++) {
            Element translation = (Element) translations.item(j);
            Map<TemplateConsts.LocaleEnum, String> map = parseLocaleMap(translation);
            for (TemplateConsts.LocaleEnum locale : map.keySet()) {
                TranslationInfo entry = new TranslationInfo(
                        locale.name(),
                        map.get(TemplateConsts.LocaleEnum.def),
                        map.get(locale)
                );
                data.translations.add(entry);
            }
        }
    }

    /**
     * Starts from the JSON of an empty DeprecatedTemplateWithNode and overwrites each locale for
     * which the first name element gives a non-empty value; without a name element the template
     * JSON is returned unchanged.
     */
    private static JSONObject resolveNameJson(NodeList nameList) {
        TemplateConsts.LocaleEnum[] localeArray = TemplateConsts.LocaleEnum.values();
        PanelDataCenter.DeprecatedTemplateWithNode nameTemplate = new PanelDataCenter.DeprecatedTemplateWithNode();
        JSONObject jsonObject = nameTemplate.toJson();

        if (nameList.getLength() <= 0)
            return jsonObject;

        Element nameElement = (Element) nameList.item(0);
        for (TemplateConsts.LocaleEnum locale : localeArray) {
            try {
                NodeList localeNode = nameElement.getElementsByTagName(locale.name());
                if (localeNode.getLength() > 0) {
                    String localeValue = localeNode.item(0).getTextContent().trim();
                    // An empty value leaves the template's entry in place; an error for one locale
                    // is logged and the remaining locales still run.
                    if (!TextUtils.isEmpty(localeValue)) {
                        jsonObject.put(locale.name(), localeValue);
                    }
                }
            } catch (Throwable e) {
                Log.d("TemplateParser", "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + locale.name() + ", exception: " + e.getMessage(), e);
            }
        }

        return jsonObject;
    }

    /**
     * Works like resolveNameJson but starts from DeprecatedTemplate and writes every locale, with
     * an empty string for locales the first description lacks.
     */
    private static JSONObject extractDescription(NodeList descriptions) {
        TemplateConsts.LocaleEnum[] locales = TemplateConsts.LocaleEnum.values();
        PanelDataCenter.DeprecatedTemplate templateInfo = new PanelDataCenter.DeprecatedTemplate();
        JSONObject jDescription = templateInfo.toJson();

        if (descriptions.getLength() <= 0)
            return jDescription;

        Element description = (Element) descriptions.item(0);
        for (TemplateConsts.LocaleEnum locale : locales) {
            try {
                NodeList localizedDescription = description.getElementsByTagName(locale.name());
                jDescription.put(locale.name(), localizedDescription.getLength() > 0 ? localizedDescription.item(0).getTextContent().trim() : "");
            } catch (Throwable e) {
                Log.d("TemplateParser", "[extractDescriptionToJSON] error occur on assign a description to JSON from a field: " + locale.name() + ", exception: " + e.getMessage(), e);
            }
        }

        return jDescription;
    }

    /**
     * Maps every locale to the trimmed text of its first matching element at any depth, or to an
     * empty string, so the map always holds all locales. An EnumMap iterates in enum order, which
     * fixes the order of the translation rows built from it.
     */
    private static Map<TemplateConsts.LocaleEnum, String> parseLocaleMap(Node localesNode) {
        TemplateConsts.LocaleEnum[] locales = TemplateConsts.LocaleEnum.values();
        Map<TemplateConsts.LocaleEnum, String> translation = new EnumMap<>(TemplateConsts.LocaleEnum.class);
        Element localeElement = (Element) localesNode;
        for (TemplateConsts.LocaleEnum locale : locales) {
            NodeList localeNode = localeElement.getElementsByTagName(locale.name());
            if (localeNode.getLength() > 0) {
                translation.put(locale, localeNode.item(0).getTextContent().trim());
            } else {
                translation.put(locale, "");
            }
        }

        return translation;
    }

    /**
     * Returns the engine color stored in the extra JSON of the palette color at colorIndex, for
     * the wig effect type only; any other type gets an empty string. The palette is looked up
     * first among the palettes parsed from this template and then in the database.
     */
    private String getEngineColor(String paletteGuid, String categoryTitle, int colorIndex) {
        if (!"wig".equals(categoryTitle)) {
            return "";
        }
        List<ColorInfo> colorList = Collections.emptyList();
        PaletteInfo palette = findPaletteEntry(paletteGuid);
        if (palette != null) {
            // Parsed palette colors are matched by colors guid in the order they were added, so
            // index 0 is the first color element of that palette.
            colorList = getMasksByTemplateId(palette.getColorsGuid());
        } else { // fall back to the palette stored in the database
            // The database is only asked when the palette is not among the parsed ones.
            palette = PaletteDao.find(YmkDatabase.getReadableDatabase2(), paletteGuid);
            if (palette != null) {
                colorList = ColorDao.getColors(
                        YmkDatabase.getReadableDatabase2(),
                        palette.getColorsGuid()
                );
            }
        }
        // A missing color turns into an empty JSON string, which fails to parse and is caught
        // below, so the result is an empty string; an extra without engine_color also gives an
        // empty string through optString.
        ColorInfo color = (colorList.size() > colorIndex) ? colorList.get(colorIndex) : null;
        try {
            return new JSONObject(color != null ? color.getExtra() : "").optString("engine_color");
        } catch (Throwable e) {
            Log.d("TemplateParser", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Linear search in parse order; the first palette with that guid wins, and a null id matches
     * nothing.
     */
    private PaletteInfo findPaletteEntry(String paletteId) {
        for (PaletteInfo s : result.data.palettes) {
            if (s.getGuid().equals(paletteId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Linear search over the textures parsed so far; the first match wins.
     */
    private TextureInfo findTextureById(String guid) {
        for (TextureInfo item : result.data.textures) {
            if (item.getGuid().equals(guid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects the parsed palette colors whose colors guid equals the argument, in the order they
     * were added.
     */
    private List<ColorInfo> getMasksByTemplateId(String templateId) {
        List<ColorInfo> list = new ArrayList<>();
        for (ColorInfo item : result.data.paletteColors) {
            if (item.getColorsGuid().equals(templateId)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * True only for palettes parsed from this template, not for palettes that exist only in the
     * database.
     */
    private boolean isPalette(String guid) {
        return findPaletteEntry(guid) != null;
    }

    /**
     * Linear search over the patterns parsed so far; patterns rejected by parseLook are not in
     * this list.
     */
    private PatternInfo findGroupById(String groupId) {
        for (PatternInfo category : result.data.patterns) {
            if (category.getGuid().equals(groupId)) {
                return category;
            }
        }
        return null;
    }

    /**
     * True only for textures parsed from this template's textures sections.
     */
    private boolean isTexture(String guid) {
        return findTextureById(guid) != null;
    }

    /**
     * True only for patterns parsed from this template and kept by parseLook.
     */
    private boolean isGroup(String guid) {
        return findGroupById(guid) != null;
    }

    /**
     * Turns a relative path from the XML into baseDir plus the path; null or empty stays empty, so
     * callers can test the result with TextUtils.isEmpty.
     */
    private String resolvePath(String path) {
        return !TextUtils.isEmpty(path) ? baseDir + path : "";
    }

    // Palette references add no download component.
    private void onPaletteReferenced(String paletteGuid, String sectionName) {
    }
}
